/*
 * Compound button that inflates a layout holding a TextView and a CreativeImageView, then applies
 * standard text attributes from XML to that inner TextView. Each attribute group is read through
 * its own TypedArray, where index i matches entry i of the requested array. A value is applied
 * only when present. The image is set through setBackgroundImage or by passing a Creator to
 * create.
 */
package com.lge.media.lgbluetoothremote2015.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.R;

public class CreativeImageButton extends RelativeLayout {

	private final int BASE_WIDTH = 432;
	private final int BASE_HEIGHT = 432;

	/**
	 * Half of the base size: 432 / 2 = 216 on each side.
	 */
	private final int RESULT_WIDTH = BASE_WIDTH / 2;
	private final int RESULT_HEIGHT = BASE_HEIGHT / 2;

	private TextView mText;
	private CreativeImageView mImage;

	private static final int DEFAULT_TEXT_SIZE = 16;

	/**
	 * Attribute groups used by readAttributes; the position of each attribute here is the index
	 * used to read it.
	 */
	private static final int[] stringAttrs = new int[] { android.R.attr.text };

	private static final int[] intAttrs = new int[] { android.R.attr.textSize, android.R.attr.maxLines };

	private static final int[] floatAttrs = new int[] { android.R.attr.shadowDx, android.R.attr.shadowDy,
			android.R.attr.shadowRadius };

	private static final int[] colorAttrs = new int[] { android.R.attr.textColor, android.R.attr.shadowColor };

	private static final int[] referenceAttrs = new int[] { android.R.attr.textAppearance };

	private static final int[] enumAttrs = new int[] { android.R.attr.gravity };

	/**
	 * This constructor reads no XML attributes, so the text view keeps its layout defaults.
	 */
	public CreativeImageButton(Context context) {
		super(context);
		init(context);
	}

	public CreativeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CreativeImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray stringArray = context.obtainStyledAttributes(attrs, stringAttrs);
		TypedArray intArray = context.obtainStyledAttributes(attrs, intAttrs);
		TypedArray floatArray = context.obtainStyledAttributes(attrs, floatAttrs);
		TypedArray colorArray = context.obtainStyledAttributes(attrs, colorAttrs);
		TypedArray referenceArray = context.obtainStyledAttributes(attrs, referenceAttrs);
		TypedArray enumArray = context.obtainStyledAttributes(attrs, enumAttrs);
		TypedArray paddingArray = context.obtainStyledAttributes(attrs, R.styleable.CreativeImageButton);

		if (stringArray.hasValue(0)) {
			mText.setText(stringArray.getString(0));
		}

		if (intArray.hasValue(0)) {
			// The size is applied in pixels as resolved from the dimension; DEFAULT_TEXT_SIZE is
			// only the fallback for getDimensionPixelSize.
			mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, intArray.getDimensionPixelSize(0, DEFAULT_TEXT_SIZE));
		}

		if (intArray.hasValue(1)) {
			mText.setMaxLines(intArray.getInt(1, 1));
		}

		if (colorArray.hasValue(0)) {
			mText.setTextColor(colorArray.getColor(0, Color.BLACK));
		}

		// Padding starts from the inflated text view's own values. Index 0 of the custom styleable
		// sets all four sides, and indices 1 to 4 then override left, top, right and bottom. For
		// example, 8px overall with 2px at index 1 gives left 2 and 8 for the other three sides.
		int viewPaddingLeft = mText.getPaddingLeft();
		int viewPaddingRight = mText.getPaddingRight();
		int viewPaddingTop = mText.getPaddingTop();
		int viewPaddingBottom = mText.getPaddingBottom();

		if (paddingArray.hasValue(0)) {
			int padding = paddingArray.getDimensionPixelSize(0, 0);

			viewPaddingLeft = viewPaddingRight = viewPaddingTop = viewPaddingBottom = padding;
		}

		if (paddingArray.hasValue(1)) {
			viewPaddingLeft = paddingArray.getDimensionPixelSize(1, viewPaddingLeft);
		}

		if (paddingArray.hasValue(2)) {
			viewPaddingTop = paddingArray.getDimensionPixelSize(2, viewPaddingTop);
		}

		if (paddingArray.hasValue(3)) {
			viewPaddingRight = paddingArray.getDimensionPixelSize(3, viewPaddingRight);
		}

		if (paddingArray.hasValue(4)) {
			viewPaddingBottom = paddingArray.getDimensionPixelSize(4, viewPaddingBottom);
		}

		mText.setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingRight, viewPaddingBottom);

		float dx = 0;
		float dy = 0;
		float r = 0;
		// Unset shadow values default to no offset, zero radius and the current text colour, and
		// setShadowLayer is called either way.
		int shadowColor = mText.getCurrentTextColor();

		if (floatArray.hasValue(0)) {
			dx = floatArray.getFloat(0, dx);
		}

		if (floatArray.hasValue(1)) {
			dy = floatArray.getFloat(1, dy);
		}

		if (floatArray.hasValue(2)) {
			r = floatArray.getFloat(2, r);
		}

		if (colorArray.hasValue(1)) {
			shadowColor = colorArray.getColor(1, shadowColor);
		}

		mText.setShadowLayer(r, dx, dy, shadowColor);

		if (referenceArray.hasValue(0)) {
			// The text appearance is applied after the explicit size and colour, so any size or
			// colour it defines replaces them.
			mText.setTextAppearance(context, referenceArray.getResourceId(0, android.R.style.TextAppearance_Medium));
		}

		if (enumArray.hasValue(0)) {
			mText.setGravity(enumArray.getInt(0, Gravity.CENTER));
		}

		// Each of the seven TypedArrays is recycled once its values have been read.
		stringArray.recycle();
		intArray.recycle();
		floatArray.recycle();
		colorArray.recycle();
		referenceArray.recycle();
		enumArray.recycle();
		paddingArray.recycle();
	}

	private void init(Context context, AttributeSet attrs) {
		// Inflation must come first: readAttributes writes to mText, which stays null until
		// init(context) has run.
		init(context);
		readAttributes(context, attrs);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this view as parent for its layout params but not attached, then added as
		// a child.
		View view = inflater.inflate(R.layout.widget_creative_image_button, this, false);
		addView(view);

		mText = (TextView) view.findViewById(R.id.text);
		mImage = (CreativeImageView) view.findViewById(R.id.background);
	}

	public TextView getTextView() {
		return mText;
	}

	public ImageView getImageView() {
		return mImage;
	}

	public void setText(String text) {
		mText.setText(text);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	public void setBackgroundImage(int id) {
		mImage.setImageResource(id);
	}

	public void create(CreativeImageView.Creator creator) {
		mImage.create(creator);
	}

}
