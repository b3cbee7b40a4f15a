/*
 * Account operations whose results arrive through the AuthCallback given to AuthServiceImpl, not
 * as return values.
 */
package app.auth.presenter;

public interface AuthService {

    void loginWithToken(int userId, String token, String device, String resolution);

    void closeAccount(int userId);

    void refreshToken(int userId, String refreshToken, String device, String resolution);
}
