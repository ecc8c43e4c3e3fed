/*
 * Builds a SpannableString from a message plus appended tag words, drawing each tag as a resized
 * drawable with coloured text over it, then lets callers add further styling spans by character
 * range. The constructor computes each tag's range while appending, creates the string and
 * attaches the tag spans, and every setter then adds one span to that same string. The string is
 * held in a static field, so each new instance replaces it. Setters on any instance therefore edit
 * the most recently built string, and getSpanText returns that one.
 */
package com.elberex.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.elberex.view.ItemTime;

import java.util.ArrayList;
import java.util.List;

public class SpanText {
	/**
	 * span文字
	 */
	static  SpannableString  spannedText;
	/**
	 * 用于获取资源
	 */
	Context context;
	
	
	
	/**
	 * 
	 * @param context  传入context
	 * @param msg  主要文字
	 * @param number  tag文字
	 * @param res  drawable文件
	 */
	public  SpanText(Context context,String msg,String[] number,int res){
		this.context=context;
		List<ItemTime> list=new ArrayList<>();
		for(int i=0;i<number.length;i++){
			ItemTime item=new ItemTime();
			// Each tag starts one past the current length, skipping the space about to be added,
			// and stops at the new length: for msg "Hi" and tags {"A","BC"} the ranges are 3 to 4
			// and 5 to 7 in "Hi A BC".
			item.setStartItem(msg.length()+1);
			
			msg=msg+" "+number[i];
			item.setStopItem(msg.length());
			
			list.add(item);
		}
		
		
		Drawable drawable;
		drawable = context.getResources().getDrawable(res);
		

		spannedText = new SpannableString(msg);
		// One drawable object is shared by all tag spans; each draw resets its bounds first, so it
		// takes the size of whichever tag is being drawn.
		Drawable d = drawable;
		
		for(int j=0;j<list.size();j++)
		{spannedText.setSpan(new ImageSpan(d) {
			// 继承ImageSpan对象并重写draw方法
			@Override
			public void draw(Canvas canvas, CharSequence text, int start,
					int end, float x, int top, int y, int bottom,
					Paint paint) {
		
				// Measures the tag at size 45 so the drawable's width matches the text, with a
				// fixed height of 50.
				paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
				paint.setTextSize(45);
				float right = paint.measureText(text, start, end);
				// get the length of measured text
				int length = Math.round(right);
				// set image bound
				ImageSpan span = this;
				span.getDrawable().setBounds(0,0,length,50);
		
				// ImageSpan draws only the drawable in place of the covered characters, so the tag
				// text is drawn again on top, at size 30 in colour 0xFF00B7EE, shifted 10 right
				// and 4 up.
				super.draw(canvas, text, start, end, x, top, y, bottom, paint);
				paint.setColor(0xFF00B7EE);
				paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
				paint.setTextSize(30);
				canvas.drawText(text.subSequence(start, end).toString(), x+10, y-4, paint);
			}
		}, list.get(j).startItem, list.get(j).stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}


	}
	
	
	
	
	
	
	/**
	 * Returns the static string, which is null until an instance has been constructed.
	 */
	public static SpannableString getSpanText(){
		return spannedText;
	}
	
	
	
	/**
	 * 字体
	 * @param font
	 * @param startItem 开始位置
	 * @param stopItem  终点位置
	 */      
	public void setTextFontSise(String font,int startItem,int stopItem){
		// Every setter below adds a span over the range from startItem up to but not including
		// stopItem, with exclusive flags so that text later inserted at either edge is not styled;
		// the range must lie within the string or setSpan throws.
		spannedText.setSpan(new TypefaceSpan(font), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
	}
	/**
	 * 字体大小
	 * @param textsize
	 * @param startItem
	 * @param stopItem
	 */
	public void setTextSize(int textsize,int startItem,int stopItem){
		// The size is in pixels.
		spannedText.setSpan(new AbsoluteSizeSpan(textsize), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	}
	/**
	 * 相对字体大小
	 * @param textsize
	 * @param startItem
	 * @param stopItem
	 */
	public void setTextSizeForPix(float textsize,int startItem,int stopItem){
		// The value multiplies the surrounding text size, so 1.5f gives one and a half times the
		// size.
		spannedText.setSpan(new RelativeSizeSpan(textsize), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * 设置下划线
	 * 
	 * @param startItem
	 * @param stopItem
	 */
	public void setUnderline(int startItem,int stopItem){
		spannedText.setSpan(new UnderlineSpan(), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * 中线
	 * 
	 * @param startItem
	 * @param stopItem
	 */
	public void setDelectline(int startItem,int stopItem){
		spannedText.setSpan(new StrikethroughSpan(), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * 文字效果
	 * <br>Typeface.NORMAL:常规
	 * <br>Typeface.BOLD：粗体
	 * <br>Typeface.ITALIC：斜体
	 * <br>Typeface.BOLD_ITALIC：粗斜体
	 * @param TextType
	 * @param startItem
	 * @param stopItem
	 */
	public void setTextType(int TextType,int startItem,int stopItem){
		spannedText.setSpan(new StyleSpan(TextType), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * 文字背景
	 * @param color 颜色值
	 */
	public void setTextBackground(int color,int startItem,int stopItem){
		spannedText.setSpan(new BackgroundColorSpan(color), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * 
	 * 文字里面插入图片
	 * @param res R.drawable
	 * @param startItem
	 * @param stopItem
	 */
	public void setImageInToText(int res,int startItem,int stopItem)
	{
		Drawable d = context.getResources().getDrawable(res);
		// ImageSpan draws the drawable at its bounds, so they are set to its intrinsic size here;
		// the tag spans instead compute their bounds at draw time.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		spannedText.setSpan(new ImageSpan(d), startItem, stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/**
	 * 文字颜色
	 * @param color
	 * @param startItem
	 * @param stopItem
	 */
	public void setTextColor(int color,int startItem,int stopItem){
		spannedText.setSpan(new ForegroundColorSpan(color),startItem,stopItem,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * 文字背景颜色
	 * @param color
	 * @param startItem
	 * @param stopItem
	 */
	public void setTextBackColor(int color,int startItem,int stopItem){
		spannedText.setSpan(new BackgroundColorSpan(color),startItem,stopItem, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	 
	 
}
