// Stand-in for a colour picker dialog, which no registry serves: a DialogFragment with a few
// colour swatches, a preview and an OK button; it reports to the activity through a_2.
package afzkl.development.colorpickerview.a;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class a extends DialogFragment {

    /** Implemented by the activity that shows the dialog. */
    public interface a_2 {
        /** OK was pressed with color selected. */
        void a(int dialogId, int color);

        /** The dialog was closed without OK. */
        void a(int dialogId);
    }

    private static final int[] PALETTE = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY
    };
    private static final int SWATCH_COUNT = 8;
    private static final String ARG_ID = "id";
    private static final String ARG_TITLE = "title";
    private static final String ARG_OK = "ok";
    private static final String ARG_COLOR = "color";
    private static final String ARG_ALPHA = "alpha";
    private static final String STATE_SELECTED = "selected";

    private int selectedColor;
    private View preview;
    private final List<View> swatches = new ArrayList<>();

    public static a a(int dialogId, String title, String okText, int initialColor,
            boolean showAlpha) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_OK, okText);
        args.putInt(ARG_COLOR, initialColor);
        args.putBoolean(ARG_ALPHA, showAlpha);
        a dialog = new a();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean showAlpha = args.getBoolean(ARG_ALPHA);
        int initial = opaqueUnless(showAlpha, args.getInt(ARG_COLOR));
        selectedColor = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_SELECTED, initial) : initial;

        Dialog dialog = new Dialog(getActivity(), getTheme());
        String title = args.getString(ARG_TITLE);
        if (title != null) {
            dialog.setTitle(title);
        }
        int pad = dp(16);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        preview = new View(getActivity());
        preview.setContentDescription("Selected colour");
        root.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(40)));

        List<Integer> colors = new ArrayList<>();
        colors.add(initial);
        for (int i = 0; i < PALETTE.length && colors.size() < SWATCH_COUNT; i++) {
            if (!colors.contains(PALETTE[i])) {
                colors.add(PALETTE[i]);
            }
        }
        LinearLayout line = null;
        for (int i = 0; i < colors.size(); i++) {
            if (i % 4 == 0) {
                line = new LinearLayout(getActivity());
                line.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(line);
            }
            line.addView(makeSwatch(colors.get(i)));
        }

        Button ok = new Button(getActivity());
        String okText = args.getString(ARG_OK);
        ok.setText(okText != null ? okText : "OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2 listener = listener();
                dismiss();
                if (listener != null) {
                    listener.a(getArguments().getInt(ARG_ID), selectedColor);
                }
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        select(selectedColor);
        return dialog;
    }

    private View makeSwatch(final int color) {
        View swatch = new View(getActivity());
        swatch.setTag(Integer.valueOf(color));
        swatch.setContentDescription(String.format("Colour #%08X", color));
        swatch.setClickable(true);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(color);
            }
        });
        int margin = dp(4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(40), dp(40));
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        swatches.add(swatch);
        return swatch;
    }

    /** Marks the swatch of color as selected (outlined) and shows color in the preview. */
    private void select(int color) {
        selectedColor = color;
        preview.setBackgroundColor(color);
        for (View swatch : swatches) {
            boolean selected = ((Integer) swatch.getTag()) == color;
            GradientDrawable fill = new GradientDrawable();
            fill.setColor((Integer) swatch.getTag());
            fill.setStroke(selected ? dp(3) : dp(1), selected ? Color.DKGRAY : Color.LTGRAY);
            swatch.setBackground(fill);
            swatch.setSelected(selected);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        a_2 listener = listener();
        if (listener != null) {
            listener.a(getArguments().getInt(ARG_ID));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED, selectedColor);
    }

    private a_2 listener() {
        return getActivity() instanceof a_2 ? (a_2) getActivity() : null;
    }

    private static int opaqueUnless(boolean showAlpha, int color) {
        return showAlpha ? color : color | 0xFF000000;
    }

    private int dp(int value) {
        return Math.round(value * getActivity().getResources().getDisplayMetrics().density);
    }
}
