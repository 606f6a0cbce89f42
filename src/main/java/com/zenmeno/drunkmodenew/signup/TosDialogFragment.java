/*
 * Shows a full-screen, untitled dialog whose content layout and text come from the fragment's
 * argument bundle. Each newInstance overload packs its values into a Bundle, stores it with
 * setArguments and copies it into fields through applyArguments. onCreateDialog inflates the
 * layout named in the arguments, tags the root view with that layout id, and lets setupViews wire
 * up views only for the terms layout. The host activity must implement DialogListener, which
 * onAttach checks.
 */
package com.zenmeno.drunkmodenew.signup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmeno.drunkmodenew.R;

public class TosDialogFragment extends DialogFragment {

    /**
     * Assigned from the host activity in onAttach, so it is null until the fragment is attached.
     */
    DialogListener listener;

    protected int alpha = 0;

    protected int itemsId = 0;

    protected Drawable backgroundDrawable;

    protected int dialogLayoutId;

    protected Bundle savedArgs;

    /**
     * Built once per fragment with this fragment passed in; setupViews attaches it to the agree
     * button.
     */
    View.OnClickListener agreeClickListener  = new AgreeClickListener(this);

    /**
     * The message is stored under the "whatever" key and shown as HTML by setupViews; the
     * four-argument overload leaves it out, so the built-in fallback text is shown.
     */
    public static TosDialogFragment newInstance(int alpha, int itemsId, int background, int dialogLayoutId, String message) {

        TosDialogFragment frag = new TosDialogFragment();

        Bundle args = new Bundle();

        args.putInt("alpha", alpha);

        args.putInt("items_id", itemsId);

        args.putInt("background_color", background);

        args.putInt("dialog_layout_id", dialogLayoutId);

        args.putString("whatever", message);

        frag.setArguments(args);

        // Fills the fields straight away; onCreateDialog applies the arguments again because they
        // are restored with the fragment after recreation while plain fields are not.
        frag.applyArguments(args);

        return frag;

    }
    public static TosDialogFragment newInstance(int alpha, int itemsId, int background, int dialogLayoutId) {

        TosDialogFragment frag = new TosDialogFragment();

        Bundle args = new Bundle();

        args.putInt("alpha", alpha);

        args.putInt("items_id", itemsId);

        args.putInt("background_color", background);

        args.putInt("dialog_layout_id", dialogLayoutId);

        frag.setArguments(args);

        frag.applyArguments(args);

        return frag;

    }

    /**
     * With null arguments, savedArgs becomes null and every other field keeps its previous value.
     */
    public void applyArguments(Bundle args) {

        savedArgs = args;

        if (args != null) {

            alpha = args.getInt("alpha");

            itemsId = args.getInt("items_id");

            // The background int is used directly as an ARGB color, and the drawable is then made
            // fully transparent. The stored alpha field is not applied to it here.
            backgroundDrawable = colorDrawable(args.getInt("background_color"));

            backgroundDrawable.setAlpha(0);

            dialogLayoutId = args.getInt("dialog_layout_id");

        }

    }
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // If the cast fails, the exception is rethrown with the activity's name, so any host
            // without DialogListener fails at attach time.
            listener = (DialogListener) activity;

        } catch (ClassCastException e) {

            throw new ClassCastException(activity.toString() + " must implement " +
                    "DialogListener");

        }

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        super.onCreateDialog(savedInstanceState);

        Dialog dialog;

        dialog = new Dialog(getActivity());

        // Window features must be requested before content is set, so this has to stay ahead of
        // setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The layout id is read from the arguments rather than the field, so it is also right
        // after the fragment is recreated.
        int layoutId = getArguments().getInt("dialog_layout_id");

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent, so the layout root's own size attributes are not resolved
        // against a container; the window size is set below instead.
        View view = inflater.inflate(layoutId, null);

        applyArguments(getArguments());

        // setupViews switches on this tag, so it must be an Integer layout id set before that
        // call.
        view.setTag(layoutId);

        view = setupViews(view);

        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(true);

        // These window attributes ask for a dialog that fills the screen in both directions,
        // centered.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        lp.gravity = Gravity.CENTER;

        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);

    }


    /**
     * Only the terms layout gets any wiring; any other layout id falls through to default and
     * comes back as inflated.
     */
    private View setupViews(View view) {

        Button button;

        switch((Integer)view.getTag()) {

            case R.layout.dialog_tos_layout : {

                ScrollView scrollView = (ScrollView) view.findViewById(R.id.tos_dialog_scroll_view);

                scrollView.setTag(1);

                TextView textView = (TextView) view.findViewById(R.id.tos_text_view_in_scroll_view);

                String message = savedArgs.getString("whatever");

                // A null message happens with the four-argument newInstance; in that case a fixed
                // HTML snippet containing a link is shown.
                if (message == null) message = "<!DOCTYPE html><html><head>" +
                        "<a " +
                        "href=\"http://app.example/privacypolicy.html\">" +
                        "http://app.example/privacypolicy.html</a>" +
                        "<meta http-equiv=\"refresh\" " +
                        "content=\"0; url=http://app.example/privacypolicy.html\"/>" +
                        "</head></html>";

                // Html.fromHtml turns the markup into styled text, and the scrolling movement
                // method lets long text scroll inside the TextView.
                textView.setText(Html.fromHtml(message));

                textView.setMovementMethod(new ScrollingMovementMethod());

                textView.setTag(2);

                button = (Button) view.findViewById(R.id.tos_dialog_agree);

                button.setTag(3);

                button.setOnClickListener(agreeClickListener);

                break;

            }

            default: break;

        }

        return view;

    }

    private Drawable colorDrawable(int color) {

        return new ColorDrawable(color);

    }

}
