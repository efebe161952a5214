/*
 * Builds an anti-aliased, dithered stroke paint whose width comes from the
 * avatar_timer_component_thickness dimension and whose colour starts transparent, so strokes stay
 * invisible until the colour is changed.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Paint;

import com.obvovo.R;
import com.obvovo.components.CircularProgressBar;

public class AvatarTimerPaint extends Paint {

	public AvatarTimerPaint(CircularProgressBar circularProgressBar, Context context){
		super();
		setDither(true);
		setStyle(Paint.Style.STROKE);
		// Butt caps end each stroke exactly at its endpoints.
		setStrokeCap(Paint.Cap.BUTT);
		setStrokeJoin(Paint.Join.BEVEL);
		setColor(context.getResources().getColor(android.R.color.transparent));
		setStrokeWidth(context.getResources().getDimension(R.dimen.avatar_timer_component_thickness));
		setAntiAlias(true);
	}
}
