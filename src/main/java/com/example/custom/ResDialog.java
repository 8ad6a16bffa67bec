/*
 * Builds the whole content in code: a vertical, centred layout with the given drawable resource
 * above the given text, shown with the given dialog theme.
 */
package com.example.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//加载中的对话框：一张图片和一行文字
public class ResDialog extends Dialog {

	public ResDialog(Context context, int theme, String text, int drawable) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		ImageView image = new ImageView(context);
		image.setImageResource(drawable);
		TextView tvText = new TextView(context);
		tvText.setText(text);
		// The image is added first, so it sits above the text in the vertical layout.
		layout.addView(image);
		layout.addView(tvText);
		setContentView(layout);
	}
}
