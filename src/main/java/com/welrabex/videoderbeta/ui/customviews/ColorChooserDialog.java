/*
 * Builds its whole layout in code: an optional background, a four-column grid of CircleViews and
 * an optional hex field, all inside an AlertDialog. The builder puts every option into the
 * fragment arguments, so they survive recreation, but hands the callback over as a plain field.
 * selectedColor is the one piece of shared state: hue taps, shade taps and hex typing all write
 * it, fillGridSelection rings its circle, it is saved across recreation, and Done sends it through
 * deliver.
 */
package com.welrabex.videoderbeta.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.kabouzeid.appthemehelper.util.ATHUtil;
import com.welrabex.videoderbeta.R;

/**
 * Picks a colour from the material palette: a grid of hues, then the shades of the tapped hue.
 * With user input allowed, a hex field takes any colour. The choice goes to the builder's callback,
 * or to the host activity when it implements {@link ColorChooserCallback}.
 */
public class ColorChooserDialog extends DialogFragment {

    /**
     * Receives the colour when Done is pressed, along with the dialog, so one handler can tell
     * several dialogs apart by getTitle.
     */
    public interface ColorChooserCallback {
        void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int color);
    }

    private static final String TAG = "[COLOR_CHOOSER]";
    /** Material 500 hues, then black and white. */
    private static final int[] PRIMARY = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5,
            0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B,
            0xFF000000, 0xFFFFFFFF};
    /** Material A200 hues. */
    private static final int[] ACCENT = {0xFFFF5252, 0xFFFF4081, 0xFFE040FB, 0xFF7C4DFF, 0xFF536DFE,
            0xFF448AFF, 0xFF40C4FF, 0xFF18FFFF, 0xFF64FFDA, 0xFF69F0AE, 0xFFB2FF59, 0xFFEEFF41,
            0xFFFFFF00, 0xFFFFD740, 0xFFFFAB40, 0xFFFF6E40};
    /** Shade steps: below 0 mixes toward white, above 0 toward black. */
    private static final float[] SHADES = {-0.8f, -0.6f, -0.4f, -0.2f, 0f, 0.15f, 0.3f, 0.45f, 0.6f};

    /**
     * Set only by the builder and never saved, so it is null after recreation; deliver then falls
     * back to the host activity.
     */
    private ColorChooserCallback callback;
    private GridLayout grid;
    private EditText hexInput;
    /**
     * The colour Done delivers. Hue and shade picks are opaque; a hex entry longer than six digits
     * can carry any alpha.
     */
    private int selectedColor;

    /**
     * Sets up the dialog; {@link #show(AppCompatActivity)} opens it.
     */
    public static class ColorChooserBuilder {
        private final AppCompatActivity activity;
        private final Bundle args = new Bundle();
        private ColorChooserCallback callback;

        /**
         * Hex input with alpha is on by default; accent mode, preselect and background stay off
         * until set.
         */
        public ColorChooserBuilder(@NonNull AppCompatActivity activity, @StringRes int title) {
            this.activity = activity;
            args.putInt("title", title);
            args.putBoolean("custom", true);
            args.putBoolean("alpha", true);
        }

        public ColorChooserBuilder preselect(@ColorInt int color) {
            args.putInt("preselect", color);
            args.putBoolean("has_preselect", true);
            return this;
        }

        public ColorChooserBuilder allowUserColorInput(boolean allow) {
            args.putBoolean("custom", allow);
            return this;
        }

        public ColorChooserBuilder allowUserColorInputAlpha(boolean allow) {
            args.putBoolean("alpha", allow);
            return this;
        }

        public ColorChooserBuilder accentMode(boolean accentMode) {
            args.putBoolean("accent", accentMode);
            return this;
        }

        public ColorChooserBuilder backgroundColorAttr(@AttrRes int attr) {
            args.putInt("bg_attr", attr);
            return this;
        }

        public ColorChooserBuilder callback(ColorChooserCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The callback goes on the instance, not into the arguments, so it lives only as long as
         * this instance.
         */
        public ColorChooserDialog build() {
            ColorChooserDialog dialog = new ColorChooserDialog();
            dialog.setArguments(args);
            dialog.callback = callback;
            return dialog;
        }

        public ColorChooserDialog show(AppCompatActivity activity) {
            ColorChooserDialog dialog = build();
            dialog.show(activity.getSupportFragmentManager(), TAG);
            return dialog;
        }

        public ColorChooserDialog show() {
            return show(activity);
        }
    }

    @StringRes
    public int getTitle() {
        return getArguments().getInt("title");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after the activity was recreated, the builder's callback is gone: with no host
        // activity to take the choice, the dialog closes instead of picking a colour for no one.
        if (savedInstanceState != null && callback == null && !(getActivity() instanceof ColorChooserCallback)) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = getActivity();
        // After recreation the saved choice wins; otherwise the preselected colour, else the first
        // palette entry, 0xFFF44336 in primary mode or 0xFFFF5252 in accent mode.
        selectedColor = savedInstanceState != null ? savedInstanceState.getInt("selected")
                : args.getInt("preselect", (args.getBoolean("accent") ? ACCENT : PRIMARY)[0]);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        if (args.containsKey("bg_attr")) {
            content.setBackgroundColor(ATHUtil.resolveColor(context, args.getInt("bg_attr")));
        }
        grid = new GridLayout(context);
        grid.setColumnCount(4);
        content.addView(grid);
        // The hex field exists only when user input is allowed; its filter caps it at 8 digits
        // with alpha and 6 without.
        if (args.getBoolean("custom")) {
            hexInput = new EditText(context);
            hexInput.setSingleLine(true);
            hexInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(args.getBoolean("alpha") ? 8 : 6)});
            hexInput.setHint(args.getBoolean("alpha") ? "AARRGGBB" : "RRGGBB");
            // Setting the text here triggers no parse, because the watcher is added only
            // afterwards.
            hexInput.setText(toHex(selectedColor, args.getBoolean("alpha")));
            hexInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Parsed as a long so that eight digits with a high alpha, such as
                        // FFFFFFFF, fit; the cast back to int then gives -1, which is opaque
                        // white.
                        int color = (int) Long.parseLong(s.toString(), 16);
                        // Six digits or fewer carry no alpha and are made opaque, so "2196F3"
                        // becomes 0xFF2196F3; seven or eight digits are used as they are.
                        selectedColor = s.length() > 6 ? color : 0xFF000000 | color;
                    } catch (NumberFormatException ignored) {
                        // Half-typed values keep the last valid colour.
                    }
                }
            });
            content.addView(hexInput);
        }
        showHues();

        // Done delivers the current selection; Cancel closes without delivering; Presets gets its
        // behaviour in onShow instead.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(args.getInt("title"))
                .setView(content)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        deliver(selectedColor);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.presets, null)
                .create();
        // A listener given to the builder would close the dialog after it runs, so the neutral
        // button's listener is replaced on the real Button, which exists only once the dialog is
        // shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The neutral button goes back to the hues without closing the dialog.
                ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHues();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps a choice made from a shade or the hex field across recreation; the arguments hold
        // only the preselect.
        outState.putInt("selected", selectedColor);
    }

    /**
     * Fills the grid with the palette chosen by accent mode; a hue tap opens that hue's shades,
     * except black and white, which have no shades and are selected at once.
     */
    private void showHues() {
        final int[] hues = getArguments().getBoolean("accent") ? ACCENT : PRIMARY;
        fillGrid(hues, new Picker() {
            @Override
            public void onPick(int color) {
                // The hue itself becomes the selection before any shade is tapped, so pressing
                // Done right away sends the hue, and the 0f step, which returns the hue unchanged,
                // gets the ring in the shade grid.
                selectedColor = color;
                if (color == Color.BLACK || color == Color.WHITE) {
                    select(color);
                    return;
                }
                // Nine shades built from SHADES: four lighter, the hue, four darker, laid out in
                // three rows of the four-column grid.
                int[] shades = new int[SHADES.length];
                for (int i = 0; i < SHADES.length; i++) shades[i] = shade(color, SHADES[i]);
                fillGrid(shades, new Picker() {
                    @Override
                    public void onPick(int shade) {
                        select(shade);
                    }
                });
            }
        });
    }

    /**
     * Used for shade, black and white picks: updates the hex text, which makes the watcher reparse
     * the same value, then moves the ring.
     */
    private void select(int color) {
        selectedColor = color;
        if (hexInput != null) hexInput.setText(toHex(color, getArguments().getBoolean("alpha")));
        fillGridSelection();
    }

    private interface Picker {
        void onPick(int color);
    }

    /**
     * Rebuilds the grid from scratch for each palette or shade set; each circle is 48 dp square
     * with a margin of an eighth of that, 6 dp, on every side.
     */
    private void fillGrid(int[] colors, final Picker picker) {
        grid.removeAllViews();
        Context context = grid.getContext();
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        for (final int color : colors) {
            CircleView circle = new CircleView(context);
            circle.setFillColor(color);
            circle.setStrokeColor(Color.GRAY);
            // The colour is kept as the tag so fillGridSelection can match circles against
            // selectedColor.
            circle.setTag(color);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            circle.setLayoutParams(params);
            circle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picker.onPick(color);
                }
            });
            grid.addView(circle);
        }
        fillGridSelection();
    }

    /** Rings the circle of the selected colour. */
    private void fillGridSelection() {
        // The ring is 3 dp wide; every other circle gets width 0, which CircleView does not draw.
        float ring = 3 * grid.getResources().getDisplayMetrics().density;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            ((CircleView) child).setStrokeWidth((Integer) child.getTag() == selectedColor ? ring : 0);
        }
    }

    /**
     * The builder's callback wins; without one, the host activity gets the colour if it implements
     * the interface, and otherwise the choice is dropped.
     */
    private void deliver(int color) {
        ColorChooserCallback target = callback;
        if (target == null && getActivity() instanceof ColorChooserCallback) {
            target = (ColorChooserCallback) getActivity();
        }
        if (target != null) target.onColorSelection(this, color);
    }

    /**
     * Mixes each channel linearly toward white for negative amounts and toward black for positive
     * ones, and resets alpha to opaque. For example, 0xFFF44336 (244, 67, 54) at -0.2 gives 246,
     * 105, 94; at 0.3 its red becomes 244 - 73.2 = 170.8, rounded to 171.
     */
    private static int shade(int color, float amount) {
        int target = amount < 0 ? 255 : 0;
        float f = Math.abs(amount);
        int r = Math.round(Color.red(color) + (target - Color.red(color)) * f);
        int g = Math.round(Color.green(color) + (target - Color.green(color)) * f);
        int b = Math.round(Color.blue(color) + (target - Color.blue(color)) * f);
        return Color.rgb(r, g, b);
    }

    /**
     * "%08X" prints an int's bits unsigned, so 0xFF2196F3 shows as FF2196F3; without alpha the top
     * byte is masked off and six digits remain.
     */
    private static String toHex(int color, boolean alpha) {
        return alpha ? String.format("%08X", color) : String.format("%06X", color & 0xFFFFFF);
    }

    /**
     * The views are dropped with the dialog's view, so nothing may touch grid or hexInput until
     * onCreateDialog runs again.
     */
    @Override
    public void onDestroyView() {
        grid = null;
        hexInput = null;
        super.onDestroyView();
    }
}
