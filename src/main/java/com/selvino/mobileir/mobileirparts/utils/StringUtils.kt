/*
 * Stateless string helpers: blank checks, fixed-position slicing of compact date-time strings,
 * equality of CharSequences, measuring text in pixels with Paint, and moving between infrared and
 * visible image paths by swapping a folder and prefix segment.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.graphics.Paint
import android.graphics.Rect

class StringUtils {

	companion object {

		
		/**
		 * 字符串是否不为空
		 */
		fun isNotEmpty(str: String?): Boolean {
			// Whitespace-only text counts as empty, so this is the exact opposite of isBlank.
			return !(str == null || "" == str || str.trim().isEmpty());
		}
		/**
		 * 字符串是否为空
		 */
		fun isBlank(str: String?): Boolean {
			return str == null || str.trim().isEmpty();
		}

		
		/**
		 * 创建文件名
		 */
		fun createFileName(timeStr: String): String {
			return "_$timeStr"
		}

		/**
		 * 截取时间
		 */
		fun dateString(date: String): String {
			// Reads a year, month and day from positions 0–7, so the input needs at least eight
			// characters; a shorter string throws StringIndexOutOfBoundsException.
			val strYear = date.substring(0, 4)
			val strMonth = date.substring(4, 6)
			val strDay = date.substring(6, 8)
			return "$strYear-$strMonth-$strDay"
		}

		/**
		 * 截取时间 形式为"2016/06/23"
		 */
		fun dateStringWithSlashes(date: String): String {
			val strYear = date.substring(0, 4)
			val strMonth = date.substring(4, 6)
			val strDay = date.substring(6, 8)
			return "$strYear/$strMonth/$strDay"
		}

		
		/**
		 * 截取小时和分钟
		 */
		fun dateTimeString(date: String): String {
			// The hour comes from positions 9–10 and the minute from 11–12, with position 8
			// skipped, so the input needs at least 13 characters.
			val strHour = date.substring(9, 11)
			val strMin = date.substring(11, 13)
			return "$strHour:$strMin"
		}

		
		/**
		 * The same reference or two nulls give true, and a single null gives false. Strings are
		 * compared by content, and other CharSequence types character by character.
		 */
		fun equals(a: CharSequence?, b: CharSequence?): Boolean {
			if (a === b)
				return true
			if (a != null && b != null) {
				val length: Int = a.length
				if (length == b.length) {
					if (a is String && b is String) {
						return a == b
					} else {
						for (i in 0 until length) {
							if (a[i] != b[i])
								return false
						}
						return true
					}
				}
			}
			return false
		}

		//根据str和文字大小计算出文字所占的像素大小，然后返回此像素
		fun getStringSize(str: String,textSizePxVal: Float): IntArray {
			// Only negative sizes are rejected; zero is accepted.
			if (textSizePxVal < 0)
				throw IllegalArgumentException("textSizePxVal > 0 need")
			val paint = Paint()
			paint.textSize=textSizePxVal
			val rect = Rect()
			// An empty string is not measured, so the Rect stays zero and the result is [0, 0].
			if (str.length > 0)
				paint.getTextBounds(str, 0, str.length, rect);
			return intArrayOf(rect.width(), rect.height())
		}

		/**
		 * The first of IMG, VIS or VID found in the path is used, and the text after its last
		 * occurrence up to the last dot is returned; for example "/x/SourceImage/IMG_123.jpg"
		 * gives "_123".
		 */
		fun getFileNameByFilePath(filePath: String):String{
			var type=""
			if (filePath.contains("IMG")){
				type="IMG"
			}else if (filePath.contains("VIS")){
				type="VIS"
			}else if (filePath.contains("VID")){
				type="VID"
			}

			val index=filePath.lastIndexOf(type)
			return filePath.substring(index+type.length,filePath.lastIndexOf("."))
		}

		fun getVisPathByIfrPath(ifrPath: String):String{
			// Replaces every occurrence, so "/a/SourceImage/IMG_1.jpg" becomes
			// "/a/.VisSourceImage/VIS_1.jpg"; a path without that segment is returned unchanged.
			return ifrPath.replace("SourceImage/IMG", ".VisSourceImage/VIS")
		}

		/**
		 * The reverse of getVisPathByIfrPath, so the two calls restore each other's input.
		 */
		fun getIfrPathByVisPath(visPath: String):String{
			return visPath.replace(".VisSourceImage/VIS","SourceImage/IMG")
		}



	}

}
