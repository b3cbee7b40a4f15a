/*
 * Gathers the account-screen operations behind one Android ViewModel. The constructor builds one
 * helper object per operation, and each public method forwards its arguments to exactly one of
 * those helpers, keeping no state of its own. Several methods add the current user id, read from
 * UserSession at call time. Two methods add the app language code from AppController, so both must
 * be ready before those methods are called. Nothing is returned here; callers observe the LiveData
 * exposed by the helper fields, such as emailCodeRepo.emailCodeResult or
 * mobileBindRepo.bindResult.
 */
package app.account3;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;
import app.agreement.NameUpdater;
import app.analytics3.AppController;

public class AccountViewModel extends AndroidViewModel {

    /**
     * The helper fields are public and assigned once in the constructor, so a screen can reach a
     * helper's own outputs directly. Replacing one from outside changes which object every later
     * call in this class uses.
     */
    public ModifyPwdPhoneViewModel phoneCodeRepo;
    public ModifyPwdEmailViewModel nicknameRepo;
    public WsModifyPwdEmailViewModel accountRepo;
    public ModifyPwdByLoginCodeViewModel emailRepo;
    public PhoneVerifyViewModel thirdPartyRepo;
    public ModifyMobileViewModel socialBindRepo;
    public EmailCodeViewModel userInfoRepo;
    public MobileCodeViewModel deviceRepo;
    public MobileUnbinder emailBindRepo;
    public EmailVerifier passwordRepo;

    public NameUpdater profileRepo;
    public GetCodeViewModel signOutRepo;
    public SecondMobileViewModel subscriptionRepo;

    /**
     * These three repositories each publish their outcome through their own LiveData field rather
     * than a return value, so observers must be attached to these fields.
     */
    public EmailCodeRepository emailCodeRepo;
    public MobileCodeRepository mobileCodeRepo;
    public MobileBindRepository mobileBindRepo;

    /**
     * All helpers are created eagerly, so no field is null after construction and the forwarding
     * methods need no null checks. Each ViewModel instance gets its own set of helpers and
     * therefore its own result LiveData.
     */
    public AccountViewModel(Application application) {
        super(application);
        phoneCodeRepo = new ModifyPwdPhoneViewModel();
        nicknameRepo = new ModifyPwdEmailViewModel();
        accountRepo = new WsModifyPwdEmailViewModel();
        emailRepo = new ModifyPwdByLoginCodeViewModel();
        thirdPartyRepo = new PhoneVerifyViewModel();
        socialBindRepo = new ModifyMobileViewModel();
        userInfoRepo = new EmailCodeViewModel();
        deviceRepo = new MobileCodeViewModel();
        emailBindRepo = new MobileUnbinder();
        passwordRepo = new EmailVerifier();
        profileRepo = new NameUpdater();
        signOutRepo = new GetCodeViewModel();
        subscriptionRepo = new SecondMobileViewModel();

        emailCodeRepo = new EmailCodeRepository();
        mobileCodeRepo = new MobileCodeRepository();
        mobileBindRepo = new MobileBindRepository();

        new androidx.lifecycle.MutableLiveData<>();
        new androidx.lifecycle.MutableLiveData<>();
        new androidx.lifecycle.MutableLiveData<>();
    }

    /**
     * The language code is read from the application object on every call, so a language change
     * applies to the next request without rebuilding this ViewModel.
     */
    public void sendEmailCode(String email, String areaCode) {
        emailCodeRepo.requestEmailCode(email,
                areaCode,
                AppController.getApplication().getLanguageCode());
    }

    public void sendMobileCode(String mobileNumber, String areaCode){
        mobileCodeRepo.requestMobileCode(mobileNumber, areaCode);
    }

    /**
     * The user id is fetched from the UserSession singleton at call time and passed along with the
     * caller's values. loadDevices, requestEmailCode, verifyMobile, bindThirdParty and
     * updateProfile do the same lookup.
     */
    public void verifyEmail(String email, String password, int type) {
        passwordRepo.validateEmail(email, password, type , UserSession.getInstance().getUserId());
    }

    /**
     * Arguments are passed straight through. MobileBindRepository encodes confirmPassword only
     * when it is non-empty, sends null otherwise, and posts the outcome to
     * mobileBindRepo.bindResult.
     */
    public void bindMobile(String email, String newPassword, int oldPassword, String confirmPassword){
        mobileBindRepo.bindMobile(email, newPassword, oldPassword, confirmPassword);
    }

    public void loadDevices(String email, int oldPassword) {
        deviceRepo.requestMobileCode(email, oldPassword, UserSession.getInstance().getUserId());
    }

    public void requestEmailCode(String email, int type) {
        userInfoRepo.requestEmailCode(email, type, UserSession.getInstance().getUserId());
    }

    public void bindEmail(String emailName, String password, String code) {
        emailRepo.changePasswordByLoginCode(emailName, password, code);
    }

    public void verifyMobile(String mobilePhone, String oldCode, int nations) {
        thirdPartyRepo.validateMobile(mobilePhone, oldCode, nations, UserSession.getInstance().getUserId());
    }

    public void changePassword(String oldPassword, String newPassword, int type) {
        emailBindRepo.unbindMobile(oldPassword, newPassword, type);
    }

    public void bindThirdParty(String email, String code) {
        socialBindRepo.changeMobile(UserSession.getInstance().getUserId(), email, code);
    }

    public void updateAccountInfo(String email, String password, String token, int type1) {
        accountRepo.changePasswordByEmailRegion(email, password, token, type1);
    }


    public void sendPhoneCode(String email, String name, String code, int password) {
        phoneCodeRepo.changePasswordByPhone(email, name, code, password);
    }

    public void updateNickname(String emailName, String password, String newPassword) {
        nicknameRepo.changePasswordByEmail(emailName, password, newPassword);
    }

    /**
     * Like sendEmailCode, this appends the current language code from AppController to the
     * forwarded token.
     */
    public void signOut(String accessToken) {
        signOutRepo.requestCode(accessToken, AppController.getApplication().getLanguageCode());
    }

    public void updateProfile(String userName) {
        profileRepo.updateName(UserSession.getInstance().getUserId(), userName);
    }

    /**
     * The boolean is mapped to an int before forwarding: true becomes 1 and false becomes 2, so
     * updateSubscription(m, v, false, n) sends 2.
     */
    public void updateSubscription(String mobileNumber, String value, boolean noSubscription, int nations) {
        subscriptionRepo.updateSecondMobile(mobileNumber, value, noSubscription ? 1 : 2, nations);
    }
}
