// Stand-in for a colour picker dialog, which no registry serves: a DialogFragment with a few
// colour swatches and an OK button; it reports to the activity through a_2.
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
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA
    };
    private static final int SWATCH_COUNT = 8;
    private static final String ARG_ID = "id";
    private static final String ARG_COLOR = "color";

    private int selectedColor;
    private final List<View> swatches = new ArrayList<>();

    /**
     * This stub ignores title, okText and showAlpha, whereas the library's dialog shows the title,
     * labels its button with okText and offers an alpha slider when showAlpha is set.
     */
    public static a a(int dialogId, String title, String okText, int initialColor,
            boolean showAlpha) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, dialogId);
        args.putInt(ARG_COLOR, initialColor);
        a dialog = new a();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int initial = args.getInt(ARG_COLOR);

        Dialog dialog = new Dialog(getActivity(), getTheme());
        int pad = dp(16);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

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
        ok.setText("OK");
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
        select(initial);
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

    /** Marks the swatch of color as selected (outlined). */
    private void select(int color) {
        selectedColor = color;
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

    private a_2 listener() {
        return getActivity() instanceof a_2 ? (a_2) getActivity() : null;
    }

    private int dp(int value) {
        return Math.round(value * getActivity().getResources().getDisplayMetrics().density);
    }
}
