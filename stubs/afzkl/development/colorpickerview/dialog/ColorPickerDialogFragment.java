// Stand-in for the colour picker dialog of the ColorPickerView library
// (afzkl.development.colorpickerview): a small dialog written for this app, not the library itself.
// A few colour swatches, an optional alpha slider and an OK button.
package afzkl.development.colorpickerview.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialogFragment extends DialogFragment {

    /**
     * Only these six colours can be picked here, unlike the library's dialog, which offers a hue,
     * saturation and value panel from which any colour can be chosen.
     */
    private static final int[] SWATCHES = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private int dialogId;
    private int chosenColor;
    private boolean okPressed;
    private View preview;

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okText, int initialColor, boolean showAlphaSlider) {
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putString("title", title != null ? title : "Pick a colour");
        args.putString("okText", okText != null ? okText : "OK");
        args.putInt("initialColor", initialColor);
        args.putBoolean("showAlphaSlider", showAlphaSlider);
        ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        dialogId = args.getInt("dialogId");
        chosenColor = args.getInt("initialColor");
        int unit = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(2 * unit, 2 * unit, 2 * unit, 2 * unit);

        TextView title = new TextView(getActivity());
        title.setText(args.getString("title"));
        title.setTextSize(18);
        root.addView(title);

        preview = new View(getActivity());
        preview.setBackgroundColor(chosenColor);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4 * unit);
        previewParams.setMargins(0, unit, 0, unit);
        root.addView(preview, previewParams);

        // Each swatch carries its colour as its tag; a tap selects it, keeping the current alpha.
        // The swatches share the row's width on a grey row, so that the white one shows too.
        LinearLayout swatches = new LinearLayout(getActivity());
        swatches.setBackgroundColor(Color.GRAY);
        for (int swatchColor : SWATCHES) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(swatchColor);
            swatch.setTag(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setColor((Color.alpha(chosenColor) << 24) | ((Integer) view.getTag() & 0x00FFFFFF));
                }
            });
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(0, 5 * unit, 1);
            swatchParams.setMargins(unit / 2, unit / 2, unit / 2, unit / 2);
            swatches.addView(swatch, swatchParams);
        }
        root.addView(swatches);

        if (args.getBoolean("showAlphaSlider")) {
            SeekBar alphaSlider = new SeekBar(getActivity());
            alphaSlider.setMax(255);
            alphaSlider.setProgress(Color.alpha(chosenColor));
            alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setColor((progress << 24) | (chosenColor & 0x00FFFFFF));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(alphaSlider);
        }

        Button ok = new Button(getActivity());
        ok.setText(args.getString("okText"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okPressed = true;
                ((ColorPickerDialogListener) getActivity()).onColorSelected(dialogId, chosenColor);
                dismiss();
            }
        });
        root.addView(ok);
        return root;
    }

    private void setColor(int color) {
        chosenColor = color;
        preview.setBackgroundColor(color);
    }

    // Closed without OK (cancel, back): the activity hears only the dialog id.
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!okPressed) {
            ((ColorPickerDialogListener) getActivity()).onDialogDismissed(dialogId);
        }
    }

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }
}
