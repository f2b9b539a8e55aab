// Stand-in for the unserved plainpie library: a view drawing a percentage as a pie arc over a grey
// ring, with the percentage as text in the middle. The drawn angle can be animated with
// PieAngleAnimation.
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {

    private static final int ARC_COLOR = Color.parseColor("#3F51B5");
    private static final int RING_COLOR = Color.parseColor("#DDDDDD");
    private static final int INNER_COLOR = Color.WHITE;
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float percentage;
    private float pieAngle;

    public PieView(Context context) {
        this(context, null);
    }

    public PieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The colours are fixed and the attributes are never read here, unlike the plainpie library,
     * whose PieView takes settings such as the percentage and the inner padding from XML
     * attributes.
     */
    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint.setColor(ARC_COLOR);
        ringPaint.setColor(RING_COLOR);
        innerPaint.setColor(INNER_COLOR);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** Sets the percentage (0..100) and draws its full angle. */
    public void setPercentage(float percentage) {
        this.percentage = Math.max(0f, Math.min(100f, percentage));
        this.pieAngle = this.percentage * 3.6f;
        invalidate();
    }

    public float getPercentage() {
        return percentage;
    }

    /** The drawn angle in degrees (0..360). */
    public void setPieAngle(float pieAngle) {
        this.pieAngle = pieAngle;
        invalidate();
    }

    public float getPieAngle() {
        return pieAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2f;
        float top = getPaddingTop() + (height - size) / 2f;
        oval.set(left, top, left + size, top + size);
        float cx = oval.centerX();
        float cy = oval.centerY();

        canvas.drawOval(oval, ringPaint);
        canvas.drawArc(oval, -90f, pieAngle, true, arcPaint);
        canvas.drawCircle(cx, cy, size * 0.35f, innerPaint);

        textPaint.setTextSize(size * 0.2f);
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        int shown = Math.round(pieAngle / 3.6f);
        canvas.drawText(shown + "%", cx, textY, textPaint);
    }
}
