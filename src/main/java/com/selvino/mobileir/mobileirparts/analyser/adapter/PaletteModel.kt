package com.selvino.mobileir.mobileirparts.analyser.adapter

import android.graphics.Bitmap

/**
 * 色板列表的一项：名称、预览图、是否选中、是否已有自定义色板
 */
data class PaletteModel(var name: String, var bitmap: Bitmap, var isSelect: Boolean, var isExistCustom: Boolean)
