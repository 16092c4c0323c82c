/*
 * Turns each match of the pattern zhengze in str into an inline image of the drawable resource
 * whose name is the matched text, drawn at a 20dp square. Matches with no drawable of that name
 * stay as plain text.
 */
package com.example.wk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the expression codes (f001...) that ExpressionUtils.expressionToNum makes as their drawables. */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		SpannableString spannable = new SpannableString(str);
		int size = DensityUtil.dip2px(context, 20);
		Matcher m = Pattern.compile(zhengze).matcher(str);
		while (m.find()) {
			// getIdentifier returns 0 when no drawable has that name, which the next check uses to
			// skip the match.
			int id = context.getResources().getIdentifier(m.group(), "drawable", context.getPackageName());
			if (id != 0) {
				Drawable d = context.getResources().getDrawable(id);
				d.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
