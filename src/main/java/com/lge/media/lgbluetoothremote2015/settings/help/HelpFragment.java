/*
 * Builds the help screen by inflating its layout, setting the action bar title and filling the
 * help text and pictures to suit the device. Several text views get a string resource where one
 * marker word is overlaid with an icon bitmap (getImageSpannableString) or where some words are
 * set in bold (getBoldSpannableString). getBoldSpannableString can use getNthIndexOf to pick a
 * later occurrence of a word. The default Locale picks which drawable set the eleven help images
 * show. The API level and Bluetooth LE support decide whether the lock screen and auto music play
 * sections are shown.
 */
package com.lge.media.lgbluetoothremote2015.settings.help;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgbluetoothremote2015.MediaFragment;
import com.lge.media.lgbluetoothremote2015.R;
import com.lge.media.lgbluetoothremote2015.Utils.Utils;

import java.util.Locale;

/**
 * Keeps no state of its own; every view it fills is found and set afresh inside onCreateView, so
 * each new view shows the locale and device checks made at that moment.
 */
public class HelpFragment extends MediaFragment {

	/**
	 * Takes no arguments and sets none, because onCreateView reads everything it needs from
	 * resources, the default Locale and the device.
	 */
	public static HelpFragment newInstance() {

		HelpFragment fragment = new HelpFragment();

		return fragment;
	}
	
	/**
	 * Reads the title through getActivity(), so it only works while the fragment is attached;
	 * onCreateView is the one caller here.
	 */
	private String getTitle() {
		
		Resources res = getActivity().getResources();
		String title = res.getString(R.string.help_maintitle);
		
		return title;
	}

	/**
	 * Returns the view built here with every help section already filled, so none of the work
	 * below waits for a later lifecycle call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with attachToParent false leaves adding the view to the container to the
		// fragment machinery that receives the returned view.
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		// Calls the base class setter explicitly; the title is the help_maintitle string from
		// getTitle.
		super.setActionBarTitle(getTitle());

		// text with image span
		TextView imageSpanText01 = (TextView) view.findViewById(R.id.help_span_text_01);
		// Each call pairs a full sentence resource with a marker resource that must occur in it;
		// the first occurrence of the marker is drawn as the given icon. Five of these rows use
		// the menu icon, one the list icon and one the shortcut icon.
		imageSpanText01.setText(getImageSpannableString(getResources(), R.string.help_text_06, R.string.help_menu_icon,
				R.drawable.ic_help_menu));
		TextView imageSpanText02 = (TextView) view.findViewById(R.id.help_span_text_02);
		imageSpanText02.setText(getImageSpannableString(getResources(), R.string.help_text_35, R.string.help_menu_icon,
				R.drawable.ic_help_menu));
		TextView imageSpanText03 = (TextView) view.findViewById(R.id.help_span_text_03);
		imageSpanText03.setText(getImageSpannableString(getResources(), R.string.help_text_51, R.string.help_menu_icon,
				R.drawable.ic_help_menu));
		TextView imageSpanText04 = (TextView) view.findViewById(R.id.help_span_text_04);
        // Same pattern as the rows above, but with the list icon marker and bitmap instead of the
        // menu icon.
        imageSpanText04.setText(getImageSpannableString(getResources(), R.string.help_text_53, R.string.help_list_icon,
                R.drawable.ic_help_list));
		TextView imageSpanText05 = (TextView) view.findViewById(R.id.help_span_text_05);
        imageSpanText05.setText(getImageSpannableString(getResources(), R.string.help_text_55, R.string.help_shortcut_icon,
                R.drawable.ic_help_shortcut));
		TextView imageSpanText06 = (TextView) view.findViewById(R.id.help_span_text_06);
		imageSpanText06.setText(getImageSpannableString(getResources(), R.string.help_text_57, R.string.help_menu_icon,
				R.drawable.ic_help_menu));
		TextView imageSpanText10 = (TextView) view.findViewById(R.id.help_span_text_10);
		imageSpanText10.setText(getImageSpannableString(getResources(), R.string.help_text_91, R.string.help_menu_icon,
				R.drawable.ic_help_menu));

		// ROF Logo
		SpannableStringBuilder help_rof_pre = (SpannableStringBuilder) getImageSpannableString(getResources(),
				R.string.help_text_automusicplay_07_pre, R.string.help_rof_icon, R.drawable.ic_help_rof_logo_mincd);
		// The casts hold because getImageSpannableString always builds and returns a
		// SpannableStringBuilder. The pre and post strings each carry their own marker, so each
		// half gets one logo image.
		SpannableStringBuilder help_rof_post = (SpannableStringBuilder) getImageSpannableString(getResources(),
				R.string.help_text_automusicplay_07_post, R.string.help_rof_icon, R.drawable.ic_help_rof_logo_mincd);

		// No copy is made: help_rof_concat and help_rof_pre are the same builder, so the append
		// below changes help_rof_pre as well.
		SpannableStringBuilder help_rof_concat = help_rof_pre;
		// Appending a Spanned copies its spans along with its text, so the combined text shows the
		// logo image from both halves, and the post half's span positions are shifted by the
		// length of the pre half.
		help_rof_concat = help_rof_concat.append(help_rof_post);

		// text with rof logo
		TextView help_rof_logo_text = (TextView) view.findViewById(R.id.help_span_text_11);
		// The text view gets the single builder that now holds both halves and both logo spans.
		help_rof_logo_text.setText(help_rof_concat);

		// text with bold span
		TextView boldSpanText07 = (TextView) view.findViewById(R.id.help_span_text_07);
		// Each int array lists the string resources whose text is bolded inside the sentence; a
		// one-element array bolds one word.
		boldSpanText07.setText(getBoldSpannableString(getResources(), R.string.help_text_63, new int[] { R.string.help_bold_text_01 }));
		TextView boldSpanText08 = (TextView) view.findViewById(R.id.help_span_text_08);
		boldSpanText08.setText(getBoldSpannableString(getResources(), R.string.help_text_64, new int[] { R.string.help_bold_text_02 }));
		TextView boldSpanText09 = (TextView) view.findViewById(R.id.help_span_text_09);
		// Four words are bolded in this sentence; in Spanish the help_bold_text_05 entry is
		// handled by position inside getBoldSpannableString.
		boldSpanText09.setText(getBoldSpannableString(getResources(), R.string.help_text_65, new int[] { R.string.help_bold_text_03,
				R.string.help_bold_text_04, R.string.help_bold_text_05, R.string.help_bold_text_06 }));

		// change languages
		String language = Locale.getDefault().getLanguage();
		// Language and country are read separately because the chain below tests the language for
		// most branches but the country alone for the two Chinese image sets.
		String country = Locale.getDefault().getCountry();

		// language
		if (language.equalsIgnoreCase(Locale.KOREAN.getLanguage())) {	//Korean
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_kor);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_kor);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_kor);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_kor);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_kor);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_kor);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_kor);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_kor);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_kor);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_kor);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_kor);
		} else if (language.equalsIgnoreCase(Locale.FRENCH.getLanguage())) { //French
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_fre);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_fre);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_fre);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_fre);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_fre);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_fre);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_fre);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_fre);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_fre);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_fre);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_fre);
		} else if (language.equalsIgnoreCase(Locale.GERMAN.getLanguage())) { //German
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_ger);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_ger);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_ger);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_ger);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_ger);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_ger);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_ger);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_ger);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_ger);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_ger);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_ger);
		} else if (language.equalsIgnoreCase("es")) { 								//Spanish
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_spa);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_spa);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_spa);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_spa);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_spa);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_spa);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_spa);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_spa);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_spa);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_spa);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_spa);
		} else if (country.equalsIgnoreCase(Locale.CHINA.getCountry())) { 							//Simplified Chinese
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_sc);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_sc);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_sc);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_sc);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_sc);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_sc);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_sc);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_sc);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_sc);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_sc);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_sc);
		} else if (language.equalsIgnoreCase(Locale.JAPANESE.getLanguage())) { //Japanese
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_jpn);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_jpn);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_jpn);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_jpn);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_jpn);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_jpn);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_jpn);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_jpn);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_jpn);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_jpn);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_jpn);
		} else if (language.equalsIgnoreCase("pt")) { 								//Portuguese
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_por);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_por);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_por);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_por);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_por);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_por);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_por);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_por);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_por);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_por);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_por);
		} else if (country.equalsIgnoreCase(Locale.TAIWAN.getCountry())) { 	//Traditional Chinese
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_chn);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_chn);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_chn);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_chn);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_chn);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_chn);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_chn);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_chn);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_chn);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_chn);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_chn);
		} else if (language.equalsIgnoreCase("it")) { 								//Italian
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_ita);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_ita);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_ita);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_ita);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_ita);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_ita);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_ita);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_ita);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_ita);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_ita);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_ita);
		} else if (language.equalsIgnoreCase("ru")) { 								//Russian
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_rus);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_rus);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_rus);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_rus);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_rus);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_rus);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_rus);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_rus);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_rus);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_rus);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_rus);
		} else if (language.equalsIgnoreCase("sv")) { 								//Swedish
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01_swe);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02_swe);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03_swe);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07_swe);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08_swe);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09_swe);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10_swe);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11_swe);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12_swe);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13_swe);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15_swe);
		} else { 																//Default
			((ImageView) view.findViewById(R.id.help_img_01)).setImageResource(R.drawable.help_img_01);
			((ImageView) view.findViewById(R.id.help_img_02)).setImageResource(R.drawable.help_img_02);
			((ImageView) view.findViewById(R.id.help_img_03)).setImageResource(R.drawable.help_img_03);
			((ImageView) view.findViewById(R.id.help_img_07)).setImageResource(R.drawable.help_img_07);
			((ImageView) view.findViewById(R.id.help_img_08)).setImageResource(R.drawable.help_img_08);
			((ImageView) view.findViewById(R.id.help_img_09)).setImageResource(R.drawable.help_img_09);
			((ImageView) view.findViewById(R.id.help_img_10)).setImageResource(R.drawable.help_img_10);
			((ImageView) view.findViewById(R.id.help_img_11)).setImageResource(R.drawable.help_img_11);
			((ImageView) view.findViewById(R.id.help_img_12)).setImageResource(R.drawable.help_img_12);
			((ImageView) view.findViewById(R.id.help_img_13)).setImageResource(R.drawable.help_img_13);
			((ImageView) view.findViewById(R.id.help_img_15)).setImageResource(R.drawable.help_img_15);
		}
		
		// show lock screen help only on API 17~20 devices
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Both branches set the visibility explicitly, so the result never depends on what the
			// layout declares for this section.
			view.findViewById(R.id.help_lock_screen_layout).setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden section takes no space in the scrolling
			// help text.
			view.findViewById(R.id.help_lock_screen_layout).setVisibility(View.GONE);
		}
		
		// hide auto music play msg if it does not support Bluetooth Low Energy
    	if(Utils.isBluetoothLeSupported(mActivityReference.get())){
    		// The check goes through the activity reference held by the base class rather than
    		// getActivity(); the section is shown only when the utility reports Bluetooth LE
    		// support.
    		view.findViewById(R.id.help_automusicplay_layout).setVisibility(View.VISIBLE);
    	} else {
    		view.findViewById(R.id.help_automusicplay_layout).setVisibility(View.GONE);
    	}

		// The returned view already has its title, spans, localized images and section visibility
		// set.
		return view;
	}

	/**
	 * Builds a sentence with one marker substring drawn as a bitmap. The marker must occur in the
	 * text, since its first index is used as the span start and a missing marker would give an
	 * index of -1. For example, if the text is "Tap [M] to open" and the marker is "[M]", the span
	 * covers indexes 4 to 7 and those three characters are drawn as the icon.
	 */
	private CharSequence getImageSpannableString(Resources res, int textId, int imageTextId, int imageId) {
		// Both strings come from the same Resources, so the marker is looked up in the current
		// language's text with the current language's marker.
		String text = res.getString(textId);
		String imageText = res.getString(imageTextId);
		// The builder starts with the plain text; only the span added below changes how it looks,
		// and the characters themselves stay in the text.
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

		// The bitmap is decoded from the drawable resource each time, so each call makes its own
		// bitmap for its span.
		Bitmap bitmap = BitmapFactory.decodeResource(res, imageId);
		// ALIGN_BASELINE puts the bottom of the image on the text baseline.
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the marker outside the
		// image span, which matters when a builder is later appended to.
		spannableStringBuilder.setSpan(new ImageSpan(getActivity(), bitmap, ImageSpan.ALIGN_BASELINE),
				text.indexOf(imageText), text.indexOf(imageText) + imageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The value is typed as CharSequence but is a SpannableStringBuilder, which the logo code
		// in onCreateView depends on for its casts.
		return spannableStringBuilder;
	}

	/**
	 * Bolds each listed resource word inside the sentence, in array order. Spans may overlap if
	 * one word contains another, and a word listed twice simply gets two bold spans over the same
	 * range.
	 */
	private CharSequence getBoldSpannableString(Resources res, int textId, int[] boldResTexts) {
		String text = res.getString(textId);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

		// An empty array runs the loop zero times and returns the sentence with no bold spans.
		int boldResTextSize = boldResTexts.length;
		for (int i = 0; i < boldResTextSize; i++) {
			String boldText = res.getString(boldResTexts[i]);
			
			// Only help_bold_text_05 in Spanish is matched by position. Its second occurrence in
			// the sentence is bolded instead of the first, so the first occurrence stays plain.
			if(boldResTexts[i] == R.string.help_bold_text_05 && Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {		// es
				spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
						getNthIndexOf(text, boldText, 2), getNthIndexOf(text, boldText, 2) + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {															// Known issue : text which is the substring of other word will be bolded.(e.g. 'About' or 'Panel')
				// For every other word, the first occurrence found by indexOf gets the bold span;
				// the text must contain the word, or the start index is -1.
				spannableStringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
						text.indexOf(boldText), text.indexOf(boldText) + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);				
			}
		}

		return spannableStringBuilder;
	}
	
	/**
	 * Returns the start index of the nth occurrence of ofText in text, or -1 when there are fewer
	 * than nth. An nth of 1 or less returns the first index. The search resumes one character
	 * after the previous match, so overlapping matches count: in "aaa" the second "aa" starts at
	 * 1.
	 */
	private int getNthIndexOf(String text, String ofText, int nth) {	// nth index of substring
		// Finding the first match apart from the loop lets the method return -1 at once when the
		// substring never occurs.
		int istart = text.indexOf(ofText);
		if (istart == -1)
			return -1;

		// temp holds the index of the latest match found, starting at the first one.
		int temp = istart;
		// The loop runs nth - 1 times, one extra search for each occurrence after the first.
		for (int i = 1; i < nth; i++) {
			// Searching from temp + 1 steps past the start of the last match. For example, with
			// text "a b a b", ofText "b" and nth 2: the first match is at 2, and the search from 3
			// finds 6.
			temp = text.indexOf(ofText, temp + 1);
			if (temp == -1)
				return -1;
		}

		// When the loop finishes, temp is the start of the nth match. With nth 2, as in the
		// Spanish bold case, this is the second occurrence.
		return temp;
	}
}
