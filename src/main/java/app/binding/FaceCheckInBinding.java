/*
 * Gives typed access to the views of the face check-in layout. Either inflate overload creates the
 * layout and passes its root to bind. bind looks up twelve required children by ID in a fixed
 * order and stops at the first one that is absent, throwing a NullPointerException that names it.
 * On success every field holds a non-null view, and the instance only keeps references, so the
 * views live as long as whatever owns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.baidu.aip.face.TexturePreviewView;
import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;

/**
 * ViewBinding class for activity_face_check_in.xml.
 */
public final class FaceCheckInBinding implements ViewBinding {
    /**
     * The view that bind received, which getRoot returns; it is distinct from the public rootView
     * field, which is looked up by ID.
     */
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final TextView checkIn;
    @NonNull
    public final ImageView closeIv;
    @NonNull
    public final TextView departmentName;
    @NonNull
    public final TextView postName;
    @NonNull
    public final TexturePreviewView previewView;
    @NonNull
    public final RelativeLayout relInfo;
    /**
     * Found through R.id.root_view under the root; findViewById also tests the view it is called
     * on, so this is the root itself only if the root carries that ID.
     */
    @NonNull
    public final RelativeLayout rootView;
    @NonNull
    public final ImageView statu;
    @NonNull
    public final TextureView textureView;
    @NonNull
    public final TextView time;
    @NonNull
    public final TextView tipsView;
    @NonNull
    public final DWebView webContent;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null.
     */
    private FaceCheckInBinding(@NonNull RelativeLayout rootLayout, @NonNull TextView checkIn,
            @NonNull ImageView closeIv, @NonNull TextView departmentName,
            @NonNull TextView postName, @NonNull TexturePreviewView previewView,
            @NonNull RelativeLayout relInfo, @NonNull RelativeLayout rootView,
            @NonNull ImageView statu, @NonNull TextureView textureView, @NonNull TextView time,
            @NonNull TextView tipsView, @NonNull DWebView webContent) {
        this.rootLayout = rootLayout;
        this.checkIn = checkIn;
        this.closeIv = closeIv;
        this.departmentName = departmentName;
        this.postName = postName;
        this.previewView = previewView;
        this.relInfo = relInfo;
        this.rootView = rootView;
        this.statu = statu;
        this.textureView = textureView;
        this.time = time;
        this.tipsView = tipsView;
        this.webContent = webContent;
    }

    @Override
    @NonNull
    public View getRoot() {
        return getRootLayout();
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static FaceCheckInBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated with attachToRoot false so the inflater returns the layout's own root
     * rather than parent, which lets bind cast it; parent, when given, still supplies layout
     * params. Attaching is then done by hand, which requires a non-null parent whenever
     * attachToParent is true.
     */
    @NonNull
    public static FaceCheckInBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_face_check_in, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FaceCheckInBinding bind(@NonNull View root) {
        // Holds the name of the view being looked up, so after a break it names the first absent
        // view; the names are field names, e.g. previewView for R.id.preview_view.
        String missingId;
        // Each lookup breaks out of this labelled block on null, skipping construction and
        // reaching the throw; if checkIn and statu were both absent, only checkIn would be
        // reported.
        missingId: {
            missingId = "checkIn";
            TextView checkIn = root.findViewById(R.id.checkIn);
            if (checkIn == null) {
                break missingId;
            }

            missingId = "closeIv";
            ImageView closeIv = root.findViewById(R.id.closeIv);
            if (closeIv == null) {
                break missingId;
            }

            missingId = "departmentName";
            TextView departmentName = root.findViewById(R.id.departmentName);
            if (departmentName == null) {
                break missingId;
            }

            missingId = "postName";
            TextView postName = root.findViewById(R.id.postName);
            if (postName == null) {
                break missingId;
            }

            missingId = "previewView";
            TexturePreviewView previewView = root.findViewById(R.id.preview_view);
            if (previewView == null) {
                break missingId;
            }

            missingId = "relInfo";
            RelativeLayout relInfo = root.findViewById(R.id.rel_info);
            if (relInfo == null) {
                break missingId;
            }

            missingId = "rootView";
            RelativeLayout rootView = root.findViewById(R.id.root_view);
            if (rootView == null) {
                break missingId;
            }

            missingId = "statu";
            ImageView statu = root.findViewById(R.id.statu);
            if (statu == null) {
                break missingId;
            }

            missingId = "textureView";
            TextureView textureView = root.findViewById(R.id.texture_view);
            if (textureView == null) {
                break missingId;
            }

            missingId = "time";
            TextView time = root.findViewById(R.id.time);
            if (time == null) {
                break missingId;
            }

            missingId = "tipsView";
            TextView tipsView = root.findViewById(R.id.tips_view);
            if (tipsView == null) {
                break missingId;
            }

            missingId = "webContent";
            DWebView webContent = root.findViewById(R.id.webContent);
            if (webContent == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so a layout whose root is another type fails
            // here with ClassCastException even when every child exists.
            return new FaceCheckInBinding((RelativeLayout) root, checkIn, closeIv,
                    departmentName, postName, previewView, relInfo, rootView, statu, textureView,
                    time, tipsView, webContent);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
