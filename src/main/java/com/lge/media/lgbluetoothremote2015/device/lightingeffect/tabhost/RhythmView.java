/*
 * Draws a mirrored bar meter: columns of blocks, the first at the right edge, stacked upward from
 * the vertical middle and copied downward below it. On each draw a column's height is its base
 * value plus the next number from its queue. Each queue holds a shuffled run of every integer from
 * the column's range down to 0 and is refilled when empty. setBeatEnable makes the next draw, and
 * draws within a second of the last beat, use the secondary tables; otherwise the primary ones
 * apply. Blocks go into an off-screen bitmap in the colour from setColor, or per column from a
 * gradient when that is RANDOM.
 */
package com.lge.media.lgbluetoothremote2015.device.lightingeffect.tabhost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.debug.BTLogcat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class RhythmView extends View {
	private static final String TAG = "RhythmView";
	/**
	 * Per-column base heights and random ranges, read with the column index modulo the table
	 * length, so columns past the end of a table repeat it from the start.
	 */
	private static final int[] primaryBaseTable = {2,4,2,6,3,5,3,6,4,6,4,2,3,1,2,2,1,1,1,2,1,1,1,1,1,2,6,4,2,4,2,6,3,4,2,3,1,2,1,2,2,1,3,5,3,5,2};
	private static final int[] primaryRangeTable = {4,4,3,6,4,3,3,4,4,3,3,4,4,1,1,3,0,1,2,3,0,1,2,0,1,2,3,2,3,2,2,5,3,4,4,4,1,3,2,2,3,2,4,5,5,5,4};
	private static final int[] secondaryBaseTable = {5,7,4,11,7,8,5,9,7,9,6,5,6,3,4,5,2,1,2,5,3,2,2,2,3,1,8,5,4,6,3,10,5,8,5,6,3,5,2,4,4,2,6,9,7,9,5};
	private static final int[] secondaryRangeTable = {5,5,5,5,4,4,5,5,5,4,5,5,5,3,3,4,3,1,1,4,2,2,3,2,3,3,5,5,5,4,5,5,5,4,5,5,3,4,5,4,5,5,5,5,5,5,5};
	/**
	 * Working copies sized to columnCount; onDraw compares their length with the current column
	 * count to detect a change of width.
	 */
	private int[] primaryBase;
	private int[] primaryRange;
	private int[] secondaryBase;
	private int[] secondaryRange;
	private float density = 0;
	private int blockWidth = 0;
	private int blockHeight = 0;
	private int blockGap = 0;
	private int columnCount = 0;
	/**
	 * One queue per column; left queues feed the primary heights, right queues the secondary
	 * heights.
	 */
	private List<Queue<Integer>> leftQueues = new ArrayList<Queue<Integer>>();
	private List<Queue<Integer>> rightQueues = new ArrayList<Queue<Integer>>();
	private Random random;
	private ColorSet colorSet = ColorSet.COLORSET_1_2_3;
	private Paint paintUp;
	private Paint paintDown;
	private Rect rect;
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private int[][] blockColors;

	private boolean beatEnabled = false;
	/**
	 * Time of the last draw made with beatEnabled set; secondary heights stay in use until 1000 ms
	 * after it.
	 */
	private long lastBeatTime = 0;

	public enum ColorSet {
		COLORSET_34_49_50(0x85, 0x00, 0xFF),
		COLORSET_24_29_44(0x09, 0xFE, 0xFF),
		COLORSET_16_36_48(0x3F, 0x41, 0xFF),
		COLORSET_9_10_12 (0x81, 0xFF, 0x00),
		COLORSET_6_11_15 (0xFF, 0xFF, 0x00),
		COLORSET_6_7_11  (0xFF, 0xC3, 0x00),
		COLORSET_1_2_3   (0xFF, 0x00, 0x00),
		RANDOM 			 (0x00, 0x00, 0x00);
		public int red;
		public int green;
		public int blue;
		ColorSet(int red, int green, int blue){
			this.red = red;
			this.green = green;
			this.blue = blue;
		}
		/**
		 * Maps a device colour code to a set; any code not listed, including negatives, gives
		 * COLORSET_1_2_3.
		 */
		public static ColorSet fromCode(int code){
			switch(code){
				case 0 : return COLORSET_1_2_3;
				case 1 : return COLORSET_6_7_11;
				case 7 : return COLORSET_6_11_15;
				case 8 : return COLORSET_9_10_12;
				case 9 : return COLORSET_16_36_48;
				case 10: return COLORSET_24_29_44;
				case 11: return COLORSET_34_49_50;
				case 255 : return RANDOM;
			}
			return COLORSET_1_2_3;
		}
	}
	
	public RhythmView(Context context) {
		this(context, null, 0);
	}

	public RhythmView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RhythmView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initialize();
	}


	private void initialize() {
		/**
		 * Retrieve the display density;
		 */
		density = getResources().getDisplayMetrics().density;
		blockWidth = getResources().getDimensionPixelSize(R.dimen.rhythm_bar_block_width);
		blockHeight = getResources().getDimensionPixelSize(R.dimen.rhythm_bar_block_height);
		blockGap = getResources().getDimensionPixelSize(R.dimen.rhythm_bar_block_gap);
		paintUp = new Paint();
		paintUp.setAntiAlias(true);
		paintDown = new Paint();
		paintDown.setAntiAlias(true);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		rect = new Rect();
		random = new Random();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// n blocks and n-1 gaps must fit in the width: width 1000, block 10 and gap 2 give
		// (1000+2)/12 = 83 columns.
		columnCount = ((getWidth() + blockGap) / (blockWidth + blockGap));
		int rowCount = ((getHeight() / 2 - blockGap) / (blockHeight + blockGap));
		// Per-column tables and queues are built on the first draw and whenever the column count
		// changes, and other draws reuse them.
		if (primaryBase == null || primaryRange == null || secondaryBase == null || secondaryRange == null
				|| primaryBase.length != columnCount) {
			leftQueues.clear();
			rightQueues.clear();
			primaryBase = new int[columnCount];
			secondaryBase = new int[columnCount];
			primaryRange = new int[columnCount];
			secondaryRange = new int[columnCount];
			for (int i=0;i<columnCount;i++) {
				primaryBase[i] = primaryBaseTable[i%primaryBaseTable.length];
				primaryRange[i] = primaryRangeTable[i%primaryRangeTable.length];
				secondaryBase[i] = secondaryBaseTable[i%secondaryBaseTable.length];
				secondaryRange[i] = secondaryRangeTable[i%secondaryRangeTable.length];
				// Holds range, range-1, ..., 0; a range of 0 gives the single value 0, so that
				// column shows only its base height.
				int[] randomTable = new int[primaryRange[i] + 1];
				leftQueues.add(new LinkedList<Integer>());
				for (int j=0;j<randomTable.length;j++) {
					randomTable[j] = primaryRange[i] - j;
				}
				// Fisher-Yates shuffle, so each offset appears once per range+1 draws; range 3 can
				// give 1,3,0,2.
				for (int j=randomTable.length-1;j>0;j--) {
					int k = random.nextInt(j+1);
					int temp = randomTable[k];
					randomTable[k] = randomTable[j];
					randomTable[j] = temp;
				}
				for (int j=0;j<randomTable.length;j++) {
					leftQueues.get(i).add(randomTable[j]);
				}
				randomTable = new int[secondaryRange[i] + 1];
				rightQueues.add(new LinkedList<Integer>());
				for (int j=0;j<randomTable.length;j++) {
					randomTable[j] = secondaryRange[i] - j;
				}
				for (int j=randomTable.length-1;j>0;j--) {
					int k = random.nextInt(j+1);
					int temp = randomTable[k];
					randomTable[k] = randomTable[j];
					randomTable[j] = temp;
				}
				for (int j=0;j<randomTable.length;j++) {
					rightQueues.get(i).add(randomTable[j]);
				}

			}
		} else {
			// refill every exhausted queue with a new shuffled sequence
			for (int i=0;i<columnCount;i++) {
				if (leftQueues.get(i).isEmpty()) {
					int[] randomTable = new int[primaryRange[i] + 1];
					for (int j=0;j<randomTable.length;j++) {
						randomTable[j] = primaryRange[i] - j;
					}
					for (int j=randomTable.length-1;j>0;j--) {
						int k = random.nextInt(j+1);
						int temp = randomTable[k];
						randomTable[k] = randomTable[j];
						randomTable[j] = temp;
					}
					for (int j=0;j<randomTable.length;j++) {
						leftQueues.get(i).add(randomTable[j]);
					}
				}
				if (rightQueues.get(i).isEmpty()) {
					int[] randomTable = new int[secondaryRange[i] + 1];
					for (int j=0;j<randomTable.length;j++) {
						randomTable[j] = secondaryRange[i] - j;
					}
					for (int j=randomTable.length-1;j>0;j--) {
						int k = random.nextInt(j+1);
						int temp = randomTable[k];
						randomTable[k] = randomTable[j];
						randomTable[j] = temp;
					}
					for (int j=0;j<randomTable.length;j++) {
						rightQueues.get(i).add(randomTable[j]);
					}
				}
			}
		}

		try {
			// The bitmap and its canvas are made once at the first canvas size and reused; if
			// allocation throws OutOfMemoryError the catch logs it, buffer stays null and the next
			// draw tries again.
			if (buffer == null) {
				buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.RGB_565);
			}
			if (bufferCanvas == null) {
				bufferCanvas = new Canvas(buffer);
			}
			buffer.eraseColor(this.getResources().getColor(R.color.lighting_rhythm_bg_color));
			canvas.drawBitmap(buffer, 0, 0, null);

			if (blockColors == null || blockColors.length != columnCount) {
				// Gradient for RANDOM: columns are split into 13 bands, each taking
				// rangeSum/colorSteps of what remains, so remainders fall to the later bands.
				blockColors = new int[columnCount][3];
				int rangeSum = columnCount;
				int colorSteps = 13;
				int k = 0;
				while (colorSteps > 0) {
					int range = rangeSum/colorSteps;
					rangeSum -= range;

					for (int i=k;i<k+range;i++) {
						// Odd steps are solid bands; with 8 constants, step 13 picks index 0
						// (COLORSET_34_49_50) and step 1 picks index 6 (COLORSET_1_2_3), so
						// RANDOM's own zero colour is never used.
						if ((colorSteps+1) % 2 == 0) {
							blockColors[i][0] = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2].red;
							blockColors[i][1] = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2].green;
							blockColors[i][2] = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2].blue;
						} else {
							// Even steps blend from the previous band's colour to the next, moving
							// (i+1-k)/(range+1) of the difference so neither endpoint repeats; red
							// from 133 to 9 over 2 columns gives 133-124/3=92, then 133-248/3=51.
							int red = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2-1].red;
							int changeRed = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2].red - red;
							int absChangeRed = Math.abs(changeRed);
							// True when the channel rises, selecting addition; otherwise the
							// magnitude is subtracted.
							boolean negativeRed = changeRed >= 0;
							if (negativeRed) {
								blockColors[i][0] = red + (i + 1 - k) * absChangeRed / (range+1);
							} else {
								blockColors[i][0] = red - (i + 1 - k) * absChangeRed / (range+1);
							}

							int green = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2-1].green;
							int changeGreen = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2].green - green;
							int absChangeGreen = Math.abs(changeGreen);
							boolean negativeGreen = changeGreen >= 0;

							if (negativeGreen) {
								blockColors[i][1] = green + (i + 1 - k) * absChangeGreen / (range+1);
							} else {
								blockColors[i][1] = green - (i + 1 - k) * absChangeGreen / (range+1);
							}

							int blue = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2-1].blue;
							int changeBlue = ColorSet.values()[ColorSet.values().length-1-(colorSteps+1)/2].blue - blue;
							int absChangeBlue = Math.abs(changeBlue);
							boolean negativeBlue = changeBlue >= 0;

							if (negativeBlue) {
								blockColors[i][2] = blue + (i + 1 - k) * absChangeBlue / (range+1);
							} else {
								blockColors[i][2] = blue - (i + 1 - k) * absChangeBlue / (range+1);
							}
						}
					}
					k += range;
					colorSteps--;
				}

			}
			for (int i=0;i<columnCount;i++) {
				int count;
				// Reduces to !beatEnabled with at least 1000 ms since lastBeatTime, so primary
				// heights return only after a second without beats.
				if (!beatEnabled && (beatEnabled || System.currentTimeMillis() - lastBeatTime >= 1000)) {
					Integer value = leftQueues.get(i).poll();
					if (value == null) {
						// Falls back to the base height if the queue is empty.
						count = primaryBase[i];
					} else {
						count = primaryBase[i] + value;
					}
				} else {
					if (beatEnabled) {
						// Every beat draw restarts the one-second window.
						lastBeatTime = System.currentTimeMillis();
					}
					Integer value = rightQueues.get(i).poll();
					if (value == null) {
						count = secondaryBase[i];
					} else {
						count = secondaryBase[i] + value;
					}
				}

				for (int j=1;j<=count;j++) {
					// Upper block j of column i: column 0 touches the right edge and each later
					// column sits one block plus gap further left; block 1 rests on the vertical
					// middle and each higher block adds blockHeight+blockGap.
					rect.set(getWidth() - (blockWidth * (i + 1) + blockGap * i), getHeight() / 2 - (blockHeight * j + blockGap * (j - 1)),
							getWidth() - (blockWidth * i + blockGap * i), getHeight() / 2 - (blockHeight * (j - 1) + blockGap * (j - 1)));
					if (colorSet == ColorSet.RANDOM) {
						int red = blockColors[i][0];
						int green = blockColors[i][1];
						int blue = blockColors[i][2];
						paintUp.setColor(Color.argb(255, red, green, blue));
					} else {
						int red = colorSet.red;
						int green = colorSet.green;
						int blue = colorSet.blue;
						paintUp.setColor(Color.argb(255, red, green, blue));
					}
					bufferCanvas.drawRect(rect, paintUp);
				}
				for (int j=1;j<=count;j++) {
					// The lower mirror starts blockGap below the middle, leaving a gap between the
					// two halves.
					rect.set(getWidth() - (blockWidth * (i + 1) + blockGap * i), getHeight() / 2 + (blockHeight * (j - 1) + blockGap * (j - 1)) + blockGap,
							getWidth() - (blockWidth * i + blockGap * i), getHeight() / 2 + blockHeight * j + blockGap * (j - 1) + blockGap);
					if (colorSet == ColorSet.RANDOM) {
						int red = blockColors[i][0];
						int green = blockColors[i][1];
						int blue = blockColors[i][2];
						paintDown.setColor(Color.argb(255, red, green, blue));
					} else {
						int red = colorSet.red;
						int green = colorSet.green;
						int blue = colorSet.blue;
						paintDown.setColor(Color.argb(255, red, green, blue));
					}
					bufferCanvas.drawRect(rect, paintDown);
				}
			}

			if (beatEnabled) {
				// A beat flag covers one draw; after that, only the lastBeatTime window keeps the
				// secondary heights.
				beatEnabled = false;
			}
			canvas.drawBitmap(buffer, 0, 0, null);
		} catch (OutOfMemoryError e) {
			BTLogcat.getInstance().Log(1, e.toString());
		}
	}

	/**
	 * Takes effect on the next onDraw, which then clears the flag.
	 */
	public void setBeatEnable(boolean enabled) {
		beatEnabled = enabled;
	}

	/**
	 * Read on every draw; RANDOM switches to the per-column gradient in blockColors.
	 */
	public void setColor(ColorSet colorSet) {
		this.colorSet = colorSet;
	}

}
