// Stand-in for StepperIndicator (com.badoualy:stepper-indicator), a library not served here;
// written from the app's calls.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of step circles joined by a line: steps before the current one are filled, the current one
 * is filled and larger, later ones are rings. With setViewPager it follows the pager's page.
 */
public class StepperIndicator extends View {
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentStep(position);
        }
    };
    private ViewPager pager;
    private int stepCount;
    private int currentStep;

    public StepperIndicator(Context context) {
        this(context, null);
    }

    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        donePaint.setColor(Color.rgb(63, 81, 181));
        donePaint.setStrokeWidth(2 * density);
        todoPaint.setColor(Color.LTGRAY);
        todoPaint.setStyle(Paint.Style.STROKE);
        todoPaint.setStrokeWidth(2 * density);
    }

    /** Follows pager, with as many steps as it has pages. */
    public void setViewPager(ViewPager pager) {
        setViewPager(pager, pager.getAdapter().getCount());
    }

    /** Follows pager (its selected page becomes the current step), with stepCount steps. */
    public void setViewPager(ViewPager pager, int stepCount) {
        if (this.pager != null) this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        setStepCount(stepCount);
        setCurrentStep(pager.getCurrentItem());
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        invalidate();
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stepCount <= 0) return;
        float radius = 6 * density;
        float y = getHeight() / 2f;
        float gap = (getWidth() - 4 * radius) / Math.max(1, stepCount - 1);
        for (int i = 0; i < stepCount; i++) {
            float x = stepCount == 1 ? getWidth() / 2f : 2 * radius + i * gap;
            if (i > 0) canvas.drawLine(x - gap + radius, y, x - radius, y, i <= currentStep ? donePaint : todoPaint);
            if (i < currentStep) canvas.drawCircle(x, y, radius, donePaint);
            else if (i == currentStep) canvas.drawCircle(x, y, radius * 1.5f, donePaint);
            else canvas.drawCircle(x, y, radius, todoPaint);
        }
    }
}
