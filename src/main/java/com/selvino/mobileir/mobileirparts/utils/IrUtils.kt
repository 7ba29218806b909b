/*
 * Loads a 256-entry colour palette stored as four bytes per entry, with blue, green and red in the
 * first three bytes and the fourth ignored. palette2Array builds opaque ARGB ints from either a
 * raw resource or a file path. palette2ByteArray copies the three colour bytes in their stored
 * order.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import android.graphics.Color

import java.io.File
import java.io.FileInputStream

/**
 * 图像处理工具类
 */
class IrUtils private constructor(){

    /**
     * The constructor is private and this block throws, so only the companion functions can be
     * used.
     */
    init {
        throw AssertionError("cannot be instantiated")
    }

    companion object {

        /**
         * Only input whose length divided by 4 is exactly 256 (1024 to 1027 bytes) is converted.
         * Any other size, or any exception, returns 256 zeros. Bytes 10, 20, 30, 0 become
         * argb(255, 30, 20, 10).
         */
        fun palette2Array(ctx:Context,rawId:Int):IntArray{
            var colors = IntArray(256)
            try {
                var input = ctx.resources.openRawResource(rawId)
                var buffer = ByteArray(input.available())
                input.read(buffer)
                input.close()
                var ct = buffer.size / 4
                if (ct != 256){// 错误的色板
                    return colors
                }
                var colors = IntArray(ct)
                for (k in 0 until ct){
                    colors[k] = Color.argb(255,buffer[k*4 + 2].toInt() and 0xff
                        ,buffer[k*4 + 1].toInt() and 0xff
                        ,buffer[k*4].toInt() and 0xff)
                }
                return colors
            }catch (e :Exception){
                return colors
            }
        }


      /**
       * This does the same byte-to-ARGB conversion, with the same all-zero fallback, but reads
       * from a file path.
       */
      fun palette2Array(path: String):IntArray{
          var colors = IntArray(256)
          try {
              var input = FileInputStream(File(path))
              var buffer = ByteArray(input.available())
              input.read(buffer)
              input.close()
              var ct = buffer.size / 4
              if (ct != 256){// 错误的色板
                  return colors
              }
              var colors = IntArray(ct)
              for (k in 0 until ct){
                  colors[k] = Color.argb(255,buffer[k*4 + 2].toInt() and 0xff
                      ,buffer[k*4 + 1].toInt() and 0xff
                      ,buffer[k*4].toInt() and 0xff)
              }
              return colors
          }catch (e :Exception){
              return colors
          }
      }


        /**
         * There is no size check here. Shorter input leaves the remaining triples zero. Longer
         * input throws at entry 256; that exception is caught, so the first 256 entries come back.
         */
        fun palette2ByteArray(ctx:Context,rawId:Int):ByteArray{
            var rgb = ByteArray(256 * 3)
            try {
                var input = ctx.resources.openRawResource(rawId)
                var buffer = ByteArray(input.available())
                input.read(buffer)
                input.close()
                var ct = buffer.size / 4
                for (k in 0 until ct){
                    rgb[k*3] = buffer[k*4]
                    rgb[k*3 + 1] = buffer[k*4 + 1]
                    rgb[k*3 + 2] = buffer[k*4 + 2]
                }
                return rgb
            }catch (e :Exception){
                return rgb
            }

        }



    }




}
