/*
 * Builds Runnables that save one parameter block to the USB device. Each path ends in saveBlock,
 * which writes a command, sleeps 300 ms and then writes the block, blocking the thread that runs
 * it.
 */
package com.selvino.mobileir.mobileirparts.presenter

import com.selvino.mobileir.mobileirparts.protocol.UsbIrDeviceCommand
import com.selvino.mobileir.mobileirparts.utils.OtherUtils

/**
 * 保存参数块：从当前参数行取出该块（dataByteLen / 2 个short，起于paramLineIndex），
 * 用saveAction改入新值，先发保存命令，再发整块数据
 */
fun saveDataRunnable(presenter: DetectorParamPresenterImpl,
                     firstSaveCmd: ByteArray,
                     dataByteLen: Short,
                     paramLineIndex: Int,
                     currValue: Int?,
                     saveAction: (ShortArray, Int?) -> ByteArray) = Runnable {
    // Without an engine or a current parameter line the Runnable does nothing.
    val paramLineArr = presenter.getRawEngine()?.getCurrParamLineArr() ?: return@Runnable
    // dataByteLen counts bytes and the array holds shorts; a dataByteLen of 64 from index 10
    // copies indices 10 to 41.
    val block = paramLineArr.copyOfRange(paramLineIndex, paramLineIndex + dataByteLen / 2)
    val blockBytes = saveAction(block, currValue)
    saveBlock(presenter, firstSaveCmd, blockBytes)
}

/**
 * 保存初始化参数：专家参数块恢复为初始值
 */
fun saveInitParamRunnable(presenter: DetectorParamPresenterImpl) = Runnable {
    // Sends a fixed initial block, so no parameter line is read.
    saveBlock(presenter, UsbIrDeviceCommand.saveExpertParamCmd(), UsbIrDeviceCommand.customExpertInitBlock)
}

private fun saveBlock(presenter: DetectorParamPresenterImpl, saveCmd: ByteArray, blockBytes: ByteArray) {
    presenter.writeIrUsbDevice(saveCmd)
    // Same gap between command and data as the page uploads.
    OtherUtils.sleep(300)
    presenter.writeIrUsbDevice(blockBytes)
}
