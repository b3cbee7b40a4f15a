/*
 * Bundles eight request helpers, created once in the constructor, and forwards each method call to
 * one of them with the current user id from UserSession. The dialog calls loadUserInfo after a
 * successful bind and observes codeRepo.userInfoResult for the reply.
 */
package app.account.dialog;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;
import app.agreement.AvatarUploadViewModel;
import app.agreement.CountryUpdater;
import app.agreement.EmailUpdater;
import app.agreement.LangUpdater;
import app.agreement.NameUpdater;
import app.agreement.PasswordUpdater;
import app.agreement.UserInfoBasicViewModel;
import app.agreement.UserInfoViewModel;

public class AccountInfoViewModel extends AndroidViewModel {

    /**
     * Field names do not match the helper types they hold; the helper each method forwards to is
     * the one named in its body.
     */
    public AvatarUploadViewModel phoneBindRepo;
    public UserInfoBasicViewModel bindRepo;
    public UserInfoViewModel codeRepo;
    public NameUpdater nickNameRepo;
    public PasswordUpdater accountRepo;
    public EmailUpdater bindStatusRepo;
    public CountryUpdater phoneRepo;
    public LangUpdater avatarRepo;

    public AccountInfoViewModel(Application application) {
        super(application);
        phoneBindRepo = new AvatarUploadViewModel();
        bindRepo = new UserInfoBasicViewModel();
        codeRepo = new UserInfoViewModel();
        nickNameRepo = new NameUpdater();
        accountRepo = new PasswordUpdater();
        phoneRepo = new CountryUpdater();
        bindStatusRepo = new EmailUpdater();
        avatarRepo = new LangUpdater();
    }

    public void loadUserInfo() {
        // Also passes the session token, the only method here that does.
        codeRepo.loadUserInfo(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    public void queryPhoneStatus(String phone) {
        phoneRepo.updateCountry(UserSession.getInstance().getUserId(), phone);
    }

    public void bindPhone(String phone, String code, String pwd) {
        bindStatusRepo.updateEmail(UserSession.getInstance().getUserId(), phone, code, pwd);
    }

    public void queryBindState(String action) {
        avatarRepo.updateLang(UserSession.getInstance().getUserId(), action);
    }

    public void verifyCode(String phone, String code) {
        accountRepo.updatePassword(UserSession.getInstance().getUserId(), phone, code);
    }

    public void requestBindInfo() {
        bindRepo.loadBasicInfo(UserSession.getInstance().getUserId());
    }

    public void updateNickName(String nickName) {
        nickNameRepo.updateName(UserSession.getInstance().getUserId(), nickName);
    }

    /**
     * The path and the four numbers pass through unchanged after the user id.
     */
    public void uploadAvatar(String path, int sourceX, int sourceY, int topBarHeight, int extraSpacing) {
        phoneBindRepo.uploadAvatar(UserSession.getInstance().getUserId(), path, sourceX, sourceY, topBarHeight, extraSpacing);
    }
}
