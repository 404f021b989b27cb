/*
 * Draws a line chart of integer values over text labels, with a shaded area above the line, one
 * dashed guide line and a tap-to-select readout. setData must come first: until labels are set,
 * onDraw draws nothing and touches are ignored, and every column width divides by the column count
 * that setData derives. onDraw paints the background bands and moves the origin to the chart's
 * bottom-left, so heights become negative y values. It then runs the fill, axis, line-and-label
 * and selected-value passes in that order, so later passes draw on top. A touch picks a column,
 * animates the readout's height and reports the index through CheckCallback.
 */
package com.lorvirel.xss.view.custom;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ListBrokenLineView extends View {

	// 横纵坐标上数据格子的个数
	private int columnCount = 0;
	/**
	 * Eleven rows, of which the plotted height spans ten, so the top row is left as headroom above
	 * maxValue.
	 */
	private int gridRows = 11; // 行数（够对应的坐标个数）
	private int rowHeight = 0; // 表格格子的高度
	private int columnWidth = 0; // 列宽
	private int gridHeight = 0;
	private String[] labelBuffer = new String[11];
	/**
	 * Values at or above maxValue are clamped to the full grid height, and smaller ones scale
	 * linearly: with a 200px grid, a value of 10000 plots 50px above the axis.
	 */
	private int maxValue = 40000; // 最大值
	private int textColor = Color.WHITE;
	private int lineColor = 0xffA98DFF; // 折线颜色
	private int dotColor = 0xffA98DFF; // 坐标点颜色
	/**
	 * Current y of the selected-value text. It is negative because it is measured upward from the
	 * translated origin; targetOffset is where the animation ends.
	 */
	private float animatedOffset = 0f; // 动画
	private float targetOffset = 0f;
	/**
	 * -1 means nothing is selected. The readout and the label highlighting are drawn only when it
	 * is 0 or more.
	 */
	private int selectedIndex = -1;
	private int unitScale = 1; // 辅助线单位
	//画笔
	private Paint axisPaint; // 画X、Y轴
	private Paint linePaint; // 画折线
	private Paint textPaint; // 画刻度
	private Paint dotPaint; // 画点
	private Paint dashPaint; // 画虚线
	private Paint fillPaint;
	private Rect textBounds = new Rect();
	// 坐标数据
	private String[] labels;
	private int[] values;
	// callback
	private CheckCallback checkCallback;

	public ListBrokenLineView(Context context) {
		this(context, null);
	}

	public ListBrokenLineView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListBrokenLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	/**
	 * Shades everything above the polyline. For each segment, a rectangle reaches from the top of
	 * the canvas down to the higher of its two points, and a triangle fills the wedge between that
	 * level and the sloped segment. One more rectangle covers the area right of the last point.
	 */
	private void drawBrokenLine(Canvas canvas) {
		columnWidth = (canvas.getWidth() - dpToPx(50)) / columnCount;
		rowHeight = (canvas.getHeight() - dpToPx(20)) / gridRows;
		gridHeight = (gridRows - 1) * rowHeight;
		// 绘制折线上方的遮罩
		float lineW = dpToPx(3);
		for (int i = 0; i < values.length; i++) {
			// 转化成y轴坐标(非绝对坐标，只是正负数)
			int value = values[i] >= maxValue ? gridHeight : values[i] * gridHeight / maxValue;
			float y1 = -value;
			if(i < values.length - 1) {
				//绘制背景
				float left  = columnWidth * i + (i == 0 ? lineW : 0);
				float top   = -canvas.getHeight();
				float right = columnWidth * (i + 1) - (i == values.length - 2 ? lineW : 0);
				float bottom= -(values[i+1] * gridHeight / maxValue) > y1 ? y1 : -(values[i+1] * gridHeight / maxValue);
				canvas.drawRect(left, top, right, bottom, fillPaint);
				canvas.drawRect(0, -100, 0, 0, fillPaint);
				// The triangle's corner sits at the higher point's level. If point i is higher (y1
				// < y2, since up is negative), the corner is at the next column's x; otherwise it
				// is at this column's x. Either way the triangle covers the gap between the
				// rectangle's bottom and the segment.
				Path path = new Path();
				value = values[i+1] >= maxValue ? gridHeight : values[i + 1] * gridHeight / maxValue;
				float y2 = -value;
				//(1) —
				path.moveTo(columnWidth * i + edgeOffset(lineW, i), y1);
				//(2) ⌐
				if(y1 < y2)
					path.lineTo(columnWidth * (i + 1) + edgeOffset(lineW, i + 1), y1);
				else
					path.lineTo(columnWidth * i + edgeOffset(lineW, i), y2);
				//(3) |
				path.lineTo(columnWidth * (i + 1) + edgeOffset(lineW, i + 1), y2);
				path.close();
				canvas.drawPath(path, fillPaint);
			}
			// After the last point, the remaining width to the right is shaded from the top of the
			// canvas down to the axis.
			if(i == values.length - 1)
				canvas.drawRect(columnWidth * i - lineW, -canvas.getHeight(), canvas.getWidth(), 0, fillPaint);
		}
	}

	//画X、Y轴
	private void drawAxis(Canvas canvas) {
		// The axis runs across columnCount columns. The dashed guide sits six rows up, which with
		// ten plotted rows is 60% of maxValue, e.g. 24000 for the default 40000.
		columnWidth = (canvas.getWidth() - dpToPx(35)) / columnCount;
		rowHeight = (canvas.getHeight() - dpToPx(20)) / gridRows;
		Path xPath = new Path();
		xPath.moveTo(0, 0); // 起始点
		xPath.lineTo(columnCount * columnWidth, 0); // 点到点
		canvas.drawPath(xPath, axisPaint);
		//绘制辅助线
		if(values != null) {
			textPaint.setColor(Color.parseColor("#e1fed0"));
			// Only the first two characters are measured, which covers the whole label while
			// unitScale is a single digit.
			textPaint.getTextBounds(unitScale + "W", 0, 2, textBounds);
			Path dashPath = new Path();
			dashPath.moveTo(0, -rowHeight * 6);
			dashPath.lineTo(columnCount * columnWidth, -rowHeight * 6);
			canvas.drawPath(dashPath, dashPaint);
			// Adding half the text height to the guide's y centres the label vertically on the
			// dashed line, just right of the plot.
			canvas.drawText(unitScale + "W", canvas.getWidth() - dpToPx(33), -rowHeight * 6 + textBounds.height() / 2, textPaint);
		}
	}

	// 绘制折线、点、标签
	private void drawPointsAndLabels(Canvas canvas) {
		// The first point is moved right and the last moved left by its dot radius, so the circles
		// are not cut off at the chart edges.
		columnWidth = (canvas.getWidth() - dpToPx(50)) / columnCount;
		rowHeight = (canvas.getHeight() - dpToPx(20)) / gridRows;
		gridHeight = (gridRows - 1) * rowHeight;
		// 1.绘制线条
		Path path = null;
		float lineW = dpToPx(2), rounded = dpToPx(2);
		if(values != null) {
			path = new Path();
			// Each point extends the same path and redraws it, then draws its dot, so each dot
			// lies on top of the segment that ends at it.
			for(int i = 0; i < values.length; i++) {
				if(i == values.length - 1)
					lineW = dpToPx(3); //(最后一个圆点稍大)
				// 转化成y轴坐标(非绝对坐标，只是正负数)
				int value = values[i] >= maxValue ? gridHeight : values[i] * gridHeight / maxValue;
				float y = -value;
				if(i == 0)
					path.moveTo(columnWidth * i + lineW, y);
				else if(i == values.length - 1)
					path.lineTo(columnWidth * i - lineW, y);
				else
					path.lineTo(columnWidth * i, y);
				canvas.drawPath(path, linePaint);
				// 2.绘制坐标点
				float pointX = i == 0 ? lineW : i == values.length - 1 ? columnWidth * i - lineW : columnWidth * i;
				canvas.drawCircle(pointX, y, lineW, dotPaint);
			}
		}
		// 3.绘制坐标标签
		textPaint.setColor(Color.parseColor("#4dffffff")); //30%透明白
		rounded = dpToPx(2); //标签中线
		// -1 marks that no baseline is computed yet. The first label's height sets one shared
		// baseline that centres the text in the 35dp band below the axis.
		float y = -1;
		for(int i = 0; i < labels.length; i ++) {
			if(i == labels.length - 1)
				rounded = dpToPx(3);
			//选中模式
			if(selectedIndex > -1) {
				// While a column is selected, only the selected label and the last label get full
				// textColor; every other label falls back to the dim colour.
				if(i == labels.length - 1 || i == selectedIndex)
					textPaint.setColor(textColor); //100%白色
				else
					textPaint.setColor(Color.parseColor("#4dffffff")); //30%透明白
			}
			textPaint.getTextBounds(labels[i], 0, labels[i].length(), textBounds);
			if(y == -1)
				y = (dpToPx(35) - textBounds.height()) / 2 + textBounds.height();
			// The first label is left-aligned at x 0. The others are centred on their column, and
			// the last is moved a further 3dp left to match its inset point.
			canvas.drawText(labels[i], (i == 0 ? 0 : columnWidth * i - (i == labels.length - 1 ? rounded : 0) - textBounds.width() / 2), y, textPaint);
		}
	}

	//绘制被选中的数据
	private void drawSelectedValue(Canvas canvas) {
		if(values != null) {
			textPaint.setColor(Color.parseColor("#80ffffff")); //50%透明白
			columnWidth = (canvas.getWidth() - dpToPx(50)) / columnCount;
			// Reads values at the selected label index, so while values is set it needs at least
			// as many entries as labels.
			String value = String.valueOf(values[selectedIndex]);
			textPaint.getTextBounds(value, 0, value.length(), textBounds);
			// The text is drawn at animatedOffset, so it moves with each animation frame. The
			// dashed vertical line below runs from the axis up to 2dp under it.
			canvas.drawText(value, (selectedIndex == 0 ? 0 : selectedIndex * columnWidth - textBounds.width() / 2 - dpToPx(1)), animatedOffset, textPaint);
			//画选中位置的竖线
			if(values.length != 7) { //排除共7根
				Path path = new Path();
				path.moveTo(selectedIndex * columnWidth + edgeOffset(dpToPx(3), selectedIndex), 0);
				path.lineTo(selectedIndex * columnWidth + edgeOffset(dpToPx(3), selectedIndex), animatedOffset + dpToPx(2));
				canvas.drawPath(path, dashPaint);
			}
		}
	}

	//数字动画效果
	private void startAnimation() {
		// Moves the readout from half its target height to the full height over 300ms: a
		// targetOffset of -196 animates from -98 to -196, so the text rises into place. Each frame
		// rounds to whole pixels and redraws through postInvalidate.
		ValueAnimator animatedOpen = ValueAnimator.ofFloat(targetOffset / 2f, targetOffset);
		animatedOpen.addUpdateListener(animation -> {
			animatedOffset = Math.round((float) animation.getAnimatedValue());
			postInvalidate();
		});
		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.setDuration(300);
		set.playTogether(animatedOpen);
		set.start();
	}

	//修正边缘点位偏移的问题
	private float edgeOffset(float lineW, int index) {
		// Returns +lineW for the first index, -lineW for the last and 0 elsewhere, pulling edge
		// points inward. It reads values.length, so values must be set.
		if(index == 0)
			return lineW;
		return index == values.length - 1 ? -lineW : 0;
	}

	//初始化画笔
	private void initPaints() {
		axisPaint = new Paint();
		axisPaint.setAntiAlias(true);
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setColor(Color.parseColor("#33ffffff")); //20%白（轴线）
		axisPaint.setStrokeWidth(dpToPx(1));
		//
		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setColor(Color.parseColor("#33ffffff")); //20%白（轴线）
		dashPaint.setStrokeWidth(dpToPx(1));
		dashPaint.setPathEffect(new DashPathEffect(new float[]{3f, 3f}, 0f));
		//
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setFakeBoldText(false);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(dpToPx(12));
		//
		linePaint = new Paint();
		linePaint.setColor(lineColor);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(dpToPx(1)); //轮廓粗细
		//
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(dotColor);
		//
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.parseColor("#26000000"));
		fillPaint.setStyle(Paint.Style.FILL);
	}

	//dp转px函数
	public int dpToPx(int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
		// 27.5 + 0.5, which truncates to 28.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	//总入口
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(labels != null) {
			//绘制蒙层
			if(values != null) {
				// With values, the shade covers a 13dp strip down the left side and the band from
				// 36dp to 10dp above the bottom, leaving the plot area to drawBrokenLine. With
				// labels only, everything but the bottom 10dp is shaded.
				canvas.drawRect(0, 0, dpToPx(13), canvas.getHeight() - dpToPx(36), fillPaint);
				canvas.drawRect(0, canvas.getHeight() - dpToPx(36), canvas.getWidth(), canvas.getHeight() - dpToPx(10), fillPaint);
			} else {
				canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() - dpToPx(10), fillPaint);
			}
			// The origin moves 10dp right and up to 36dp above the bottom. The axis sits there,
			// and every later pass draws heights as negative y.
			canvas.translate(dpToPx(10), canvas.getHeight() - dpToPx(36));
			if(values != null)
				drawBrokenLine(canvas);
			drawAxis(canvas);
			drawPointsAndLabels(canvas);
			if(selectedIndex > -1)
				drawSelectedValue(canvas);
		}
	}

	//触摸交互
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before setData there is no column to pick, as onDraw draws nothing then.
		if(labels == null)
			return false;
		float x = event.getX();
		//扣除左侧偏移的宽度
		if(x <= dpToPx(10))
			selectedIndex = 0;
		// Touch columns use the width minus 60dp. The loop picks the highest i whose step boundary
		// lies left of the touch: with 100px steps, a touch 250px past the 10dp margin selects
		// index 2. Touches beyond the last step select the last label, and touches inside the
		// margin keep 0.
		int stepRange = (getWidth() - dpToPx(60)) / columnCount;
		if(x >= dpToPx(10) + labels.length * stepRange)
			selectedIndex = labels.length - 1;
		else {
			for(int i = labels.length - 1; i >= 0; i--) {
				if(x - dpToPx(10) > stepRange * i) {
					selectedIndex = i;
					break;
				}
			}
		}
		//弹窗显示
		if(selectedIndex > -1) {
			if(values != null) {
				String value = String.valueOf(values[selectedIndex]);
				textPaint.getTextBounds(value, 0, value.length(), textBounds);
				// Because the origin is 36dp above the bottom, this puts the baseline 6dp plus the
				// text height below the view's top, so the text's top edge lands about 6dp from
				// the top.
				targetOffset = -getHeight() + dpToPx(42) + textBounds.height();
				startAnimation();
			}
		}
		if(checkCallback != null)
			checkCallback.call(selectedIndex);
		// Returning false means the view does not receive the rest of the gesture, so each new
		// press makes a fresh selection.
		return false;
	}

	//对外使用方法
	public void setData(String[] labels, int[] values) {
		this.labels = labels;
		this.values = values;
		// One fewer column than labels puts the first and last labels at the two ends: 7 labels
		// give 6 columns. The arrays are kept as passed, and values may be null, in which case
		// only the labels and axis are drawn.
		this.columnCount = Math.max(labels.length - 1, 1); // one label still gets a full-width column
		invalidate();
	}

	public void setCheckCall(CheckCallback callback) {
		this.checkCallback = callback;
	}

	//callback
	public static class CheckCallback {
		/**
		 * Override to receive the selected index after each press; the base method does nothing.
		 */
		public void call(int selectedIndex) {}
	}
}
