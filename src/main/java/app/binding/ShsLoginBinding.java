/*
 * Binds the login layout, exposing the text fields, button, images and row containers of its form.
 * inflate builds the view tree unattached, adds it to parent on request, and passes its root to
 * bind. bind looks up ten required children in field order and throws a NullPointerException
 * naming the first missing one. Otherwise it wraps the RelativeLayout root and all ten views in a
 * new instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.alvenex.fzpt.R;

/**
 * ViewBinding class for activity_shs_login.xml.
 */
public final class ShsLoginBinding implements ViewBinding {
    /**
     * The view passed to bind, returned by both getRoot and getRootLayout; unlike the other fields
     * it is not looked up by ID.
     */
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final Button btnLogin;
    @NonNull
    public final CardView cardLogo;
    @NonNull
    public final EditText editPassword;
    @NonNull
    public final EditText editUserName;
    @NonNull
    public final ImageView icPhone;
    @NonNull
    public final ImageView icPwd;
    @NonNull
    public final ImageView logo;
    @NonNull
    public final TextView name;
    @NonNull
    public final RelativeLayout relPassword;
    @NonNull
    public final RelativeLayout relUserName;

    /**
     * Private so that every instance comes from bind, after each argument has been checked for
     * null.
     */
    private ShsLoginBinding(@NonNull RelativeLayout rootLayout, @NonNull Button btnLogin,
            @NonNull CardView cardLogo, @NonNull EditText editPassword,
            @NonNull EditText editUserName, @NonNull ImageView icPhone, @NonNull ImageView icPwd,
            @NonNull ImageView logo, @NonNull TextView name, @NonNull RelativeLayout relPassword,
            @NonNull RelativeLayout relUserName) {
        this.rootLayout = rootLayout;
        this.btnLogin = btnLogin;
        this.cardLogo = cardLogo;
        this.editPassword = editPassword;
        this.editUserName = editUserName;
        this.icPhone = icPhone;
        this.icPwd = icPwd;
        this.logo = logo;
        this.name = name;
        this.relPassword = relPassword;
        this.relUserName = relUserName;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the same object as getRootLayout, typed as View to satisfy the ViewBinding
        // interface.
        return getRootLayout();
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static ShsLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShsLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so the inflater returns the layout root, not parent;
        // parent is only read for layout params and, when attachToParent is true, must be non-null
        // for addView.
        View root = inflater.inflate(R.layout.activity_shs_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShsLoginBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so the message after a break names the view being sought;
        // the names match field names such as relUserName.
        String missingId;
        // Leaving this labelled block by break skips construction and lands on the throw; the
        // block cannot fall through because it ends in a return.
        missingId: {
            missingId = "btnLogin";
            Button btnLogin = rootView.findViewById(R.id.btnLogin);
            if (btnLogin == null) {
                break missingId;
            }

            missingId = "cardLogo";
            CardView cardLogo = rootView.findViewById(R.id.cardLogo);
            if (cardLogo == null) {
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

            missingId = "icPhone";
            ImageView icPhone = rootView.findViewById(R.id.icPhone);
            if (icPhone == null) {
                break missingId;
            }

            missingId = "icPwd";
            ImageView icPwd = rootView.findViewById(R.id.icPwd);
            if (icPwd == null) {
                break missingId;
            }

            missingId = "logo";
            ImageView logo = rootView.findViewById(R.id.logo);
            if (logo == null) {
                break missingId;
            }

            missingId = "name";
            TextView name = rootView.findViewById(R.id.name);
            if (name == null) {
                break missingId;
            }

            missingId = "relPassword";
            RelativeLayout relPassword = rootView.findViewById(R.id.relPassword);
            if (relPassword == null) {
                break missingId;
            }

            missingId = "relUserName";
            RelativeLayout relUserName = rootView.findViewById(R.id.relUserName);
            if (relUserName == null) {
                break missingId;
            }

            // The root cast throws ClassCastException if the layout's root is not a
            // RelativeLayout, even when all ten children were found.
            return new ShsLoginBinding((RelativeLayout) rootView, btnLogin, cardLogo, editPassword,
                    editUserName, icPhone, icPwd, logo, name, relPassword, relUserName);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
