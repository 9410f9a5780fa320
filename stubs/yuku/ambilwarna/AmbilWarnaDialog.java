/*
 * A replacement for the AmbilWarna colour picker's AmbilWarnaDialog, which no registry serves,
 * written for PhotoEdit: a dialog that opens at a colour, lets the user change its hue,
 * saturation and value with three sliders while it shows the new colour, and hands it on.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public class AmbilWarnaDialog {

	/** The sliders' ranges: the hue in degrees, the saturation and the value in hundredths */
	private static final int[] RANGES = { 360, 100, 100 };

	private AlertDialog mDialog;
	private float[] mHsv = new float[3];
	private int mColor;

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	public AmbilWarnaDialog(Context context, int color, boolean supportsAlpha,
			final OnAmbilWarnaListener listener) {
		mColor = color;
		Color.colorToHSV(color, mHsv);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final View newColor = new View(context);
		newColor.setBackgroundColor(color);
		layout.addView(newColor, LinearLayout.LayoutParams.MATCH_PARENT, 100);

		for (int i = 0; i < RANGES.length; i++) {
			final int which = i;
			SeekBar slider = new SeekBar(context);
			slider.setMax(RANGES[i]);
			slider.setProgress(Math.round(mHsv[i] * (i == 0 ? 1 : RANGES[i])));
			slider.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					mHsv[which] = which == 0 ? progress : (float) progress / RANGES[which];
					mColor = Color.HSVToColor(mHsv);
					newColor.setBackgroundColor(mColor);
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			layout.addView(slider);
		}

		mDialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onOk(AmbilWarnaDialog.this, mColor);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	public void show() {
		mDialog.show();
	}
}
