/*
 * Gives typed access to the nineteen views of the login layout, covering buttons, text inputs,
 * images, text lines and nested layouts. Both `inflate` overloads create the layout and pass the
 * root to `bind`. `bind` looks up each view in a fixed order and builds the binding only after
 * every lookup succeeds. The first missing view stops the lookups and raises an exception naming
 * it. Callers read the public fields directly; the root is reachable through `getRoot` for the
 * framework or through `getRootLayout` as its concrete ConstraintLayout type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;

/** View binding for the login layout. */
public final class LoginPageBinding implements ViewBinding {
    /**
     * Kept private and exposed through two getters: `getRoot` returns it as a plain View to meet
     * the ViewBinding contract, and `getRootLayout` returns it as a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView btnLogin;

    @NonNull
    public final TextView btnSetHost;

    @NonNull
    public final EditText editPassword;

    @NonNull
    public final EditText editUserName;

    @NonNull
    public final EditText editVerifyCode;

    @NonNull
    public final TextView forgetPwd;

    @NonNull
    public final RelativeLayout frame;

    @NonNull
    public final RelativeLayout linPassword;

    @NonNull
    public final TextView line;

    /**
     * This and verifyCodeView are ConstraintLayouts nested inside the root; their children are
     * still found from the root because lookups search the whole tree.
     */
    @NonNull
    public final ConstraintLayout loginView;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final TextView passwordLine;

    @NonNull
    public final TextView sendVerifyCode;

    @NonNull
    public final TextView switchLoginMode;

    @NonNull
    public final ImageView title;

    @NonNull
    public final TextView unit;

    @NonNull
    public final ConstraintLayout verifyCodeView;

    @NonNull
    public final TextView verifyLine;

    @NonNull
    public final TextView welcome;

    /**
     * Only `bind` calls this, and only after all nineteen lookups returned non-null views, so
     * every field is set when an instance exists.
     */
    private LoginPageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnLogin,
                             @NonNull TextView btnSetHost, @NonNull EditText editPassword,
                             @NonNull EditText editUserName, @NonNull EditText editVerifyCode,
                             @NonNull TextView forgetPwd, @NonNull RelativeLayout frame,
                             @NonNull RelativeLayout linPassword, @NonNull TextView line,
                             @NonNull ConstraintLayout loginView, @NonNull ImageView logo,
                             @NonNull TextView passwordLine, @NonNull TextView sendVerifyCode,
                             @NonNull TextView switchLoginMode, @NonNull ImageView title,
                             @NonNull TextView unit, @NonNull ConstraintLayout verifyCodeView,
                             @NonNull TextView verifyLine, @NonNull TextView welcome) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.btnSetHost = btnSetHost;
        this.editPassword = editPassword;
        this.editUserName = editUserName;
        this.editVerifyCode = editVerifyCode;
        this.forgetPwd = forgetPwd;
        this.frame = frame;
        this.linPassword = linPassword;
        this.line = line;
        this.loginView = loginView;
        this.logo = logo;
        this.passwordLine = passwordLine;
        this.sendVerifyCode = sendVerifyCode;
        this.switchLoginMode = switchLoginMode;
        this.title = title;
        this.unit = unit;
        this.verifyCodeView = verifyCodeView;
        this.verifyLine = verifyLine;
        this.welcome = welcome;
    }

    /**
     * Returns the same object as `getRoot`, typed as ConstraintLayout so callers can use its
     * layout methods without casting.
     */
    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Without a parent, the inflater has nothing to build the root's layout params from. With
     * attachToParent false, `parent.addView` is never reached.
     */
    @NonNull
    public static LoginPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoginPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Attaching by hand after inflating keeps the inflated root, not the parent, as the value
        // handed to `bind`.
        View root = inflater.inflate(R.layout.dongxing_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on a layout inflated anywhere, for example one set as an activity's content view, as
     * long as the root is a ConstraintLayout.
     */
    @NonNull
    public static LoginPageBinding bind(@NonNull View rootView) {
        // Each lookup first records the name reported if that view is missing.
        String missingId;
        missingId: {
            // The order of lookups decides which name is reported. For example, if btnLogin exists
            // but btnSetHost is missing, the message names btnSetHost, and editPassword and the
            // later views are never looked up.
            missingId = "btnLogin";
            TextView btnLogin = rootView.findViewById(R.id.btnLogin);
            if (btnLogin == null) {
                break missingId;
            }

            missingId = "btnSetHost";
            TextView btnSetHost = rootView.findViewById(R.id.btnSetHost);
            if (btnSetHost == null) {
                break missingId;
            }

            missingId = "editPassword";
            EditText editPassword = rootView.findViewById(R.id.editPassword);
            if (editPassword == null) {
                break missingId;
            }

            missingId = "editUserName";
            EditText editUserName = rootView.findViewById(R.id.editUserName);
            if (editUserName == null) {
                break missingId;
            }

            missingId = "editVerifyCode";
            EditText editVerifyCode = rootView.findViewById(R.id.editVerifyCode);
            if (editVerifyCode == null) {
                break missingId;
            }

            missingId = "forgetPwd";
            TextView forgetPwd = rootView.findViewById(R.id.forgetPwd);
            if (forgetPwd == null) {
                break missingId;
            }

            missingId = "frame";
            RelativeLayout frame = rootView.findViewById(R.id.frame);
            if (frame == null) {
                break missingId;
            }

            missingId = "linPassword";
            RelativeLayout linPassword = rootView.findViewById(R.id.linPassword);
            if (linPassword == null) {
                break missingId;
            }

            missingId = "line";
            TextView line = rootView.findViewById(R.id.line);
            if (line == null) {
                break missingId;
            }

            missingId = "loginView";
            ConstraintLayout loginView = rootView.findViewById(R.id.loginView);
            if (loginView == null) {
                break missingId;
            }

            missingId = "logo";
            ImageView logo = rootView.findViewById(R.id.logo);
            if (logo == null) {
                break missingId;
            }

            // The resource id is password_line, but the name recorded for the error is the field
            // name passwordLine, so the message does not match the XML id.
            missingId = "passwordLine";
            TextView passwordLine = rootView.findViewById(R.id.password_line);
            if (passwordLine == null) {
                break missingId;
            }

            missingId = "sendVerifyCode";
            TextView sendVerifyCode = rootView.findViewById(R.id.sendVerifyCode);
            if (sendVerifyCode == null) {
                break missingId;
            }

            missingId = "switchLoginMode";
            TextView switchLoginMode = rootView.findViewById(R.id.switchLoginMode);
            if (switchLoginMode == null) {
                break missingId;
            }

            missingId = "title";
            ImageView title = rootView.findViewById(R.id.title);
            if (title == null) {
                break missingId;
            }

            missingId = "unit";
            TextView unit = rootView.findViewById(R.id.unit);
            if (unit == null) {
                break missingId;
            }

            missingId = "verifyCodeView";
            ConstraintLayout verifyCodeView = rootView.findViewById(R.id.verifyCodeView);
            if (verifyCodeView == null) {
                break missingId;
            }

            missingId = "verifyLine";
            // As with passwordLine, a missing verify_line view is reported as verifyLine.
            TextView verifyLine = rootView.findViewById(R.id.verify_line);
            if (verifyLine == null) {
                break missingId;
            }

            missingId = "welcome";
            TextView welcome = rootView.findViewById(R.id.welcome);
            if (welcome == null) {
                break missingId;
            }

            // Reached only when no break fired. The cast here throws ClassCastException if the
            // root element is not a ConstraintLayout.
            return new LoginPageBinding((ConstraintLayout) rootView, btnLogin, btnSetHost,
                    editPassword, editUserName, editVerifyCode, forgetPwd, frame, linPassword, line,
                    loginView, logo, passwordLine, sendVerifyCode, switchLoginMode, title, unit,
                    verifyCodeView, verifyLine, welcome);
        }
        // Only the breaks above lead here, so missingId always holds the name of the first absent
        // view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
