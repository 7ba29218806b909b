/*
 * Turns detector and parameter settings from the view into command bytes for a USB infrared device
 * and sends them. Single register writes build one command from UsbIrDeviceCommand and send it at
 * once through writeIrUsbDevice. Parameter saves start a background thread running
 * saveDataRunnable, which gets a first command, a byte length, a parameter-line index and a lambda
 * that writes the new value into a ShortArray block. File uploads read a local file on their own
 * thread and split it into 2048-byte pages, sending a page command and then the page data for each
 * page. A loading dialog frames each upload, and the view gets a prompt when it finishes or fails.
 */
package com.selvino.mobileir.mobileirparts.presenter

import android.content.Context
import android.util.Log

import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.base.BaseRealTimeImpl
import com.selvino.mobileir.mobileirparts.contract.DetectorParamContract
import com.selvino.mobileir.mobileirparts.engine.ParamLineParser
import com.selvino.mobileir.mobileirparts.manager.AppFilePathManager
import com.selvino.mobileir.mobileirparts.protocol.UsbIrDeviceCommand
import com.selvino.mobileir.mobileirparts.utils.BaseDataTypeConvertUtils
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils

/**
 * Gets detectorRegister, configIndex, srcWidth, srcHeight, ctx and writeIrUsbDevice from
 * BaseRealTimeImpl, and uses them throughout.
 */
class DetectorParamPresenterImpl(val detectorParamView: DetectorParamContract.View, ctx: Context):
    BaseRealTimeImpl(detectorParamView, ctx), DetectorParamContract.Presenter {
    companion object {
        private const val TAG = "DetectorParamPresenter"
    }
    /**
     * Attaches this presenter to the view, so the view's user actions reach the methods below as
     * soon as construction ends.
     */
    init {
        detectorParamView.presenter = this
    }

    /**
     * 以下是探测器寄存器设置
     */
    private fun writeDetectorReg(regAddrDat: Short,  currValue: Int, saveDetectorRegCmdAction: (Short, Short) -> ByteArray) {
        // The value is cut to 16 bits by toShort, so anything above 32767 wraps around; for
        // example, 40000 becomes -25536. The register address and value go to the given command
        // builder, and the result is logged as hex before it is sent.
        val writeDetectorRegCmdBytes = saveDetectorRegCmdAction(regAddrDat, currValue.toShort())
        Log.d(TAG, BaseDataTypeConvertUtils.byteArr2HexString(writeDetectorRegCmdBytes))
        writeIrUsbDevice(writeDetectorRegCmdBytes)
    }

    /**
     * Several setters share one register address: 10h, 15h, 16h, 17h and 18h are each used by more
     * than one field. Only the command builder passed in tells those fields apart.
     */
    override fun writeVGFID(value: Int) {
        writeDetectorReg(detectorRegister.regAddr17h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorVGfidCmd)
    }

    /**
     * Unlike writeDetectorReg callers, the setters built this way pass no register address and log
     * nothing. They send the value, cut to a Short, straight through its own command builder.
     */
    override fun writeINT(value: Int) {
        val intCmdBytes = UsbIrDeviceCommand.saveCustomDetectorIntCmd(value.toShort())
        writeIrUsbDevice(intCmdBytes)
    }

    override fun writeGAIN(value: Int) {
        writeDetectorReg(detectorRegister.regAddr10h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorGainCmd)
    }

    override fun writeVDACTRM(value: Int) {
        writeDetectorReg(detectorRegister.regAddr16h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorVdacTrmCmd)
    }

    override fun writeRESSEL(value: Int) {
        // Uses the same 16h address as writeVDACTRM; saveCustomDetectorResSelCmd is what picks
        // this field.
        writeDetectorReg(detectorRegister.regAddr16h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorResSelCmd)
    }

    override fun writePWCTLADC(value: Int) {
        writeDetectorReg(detectorRegister.regAddr15h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorPwctlAdcCmd)
    }

    override fun writePWCTLCOL(value: Int) {
        writeDetectorReg(detectorRegister.regAddr15h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorPwctlColCmd)
    }

    override fun writePWCTL(value: Int) {
        writeDetectorReg(detectorRegister.regAddr15h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorPwctlCmd)
    }

    override fun writeRVSEL(value: Int) {
        writeDetectorReg(detectorRegister.regAddr1Ah, value, UsbIrDeviceCommand.Companion::saveCustomDetectorRvSelCmd)
    }

    override fun writePCOMP(value: Int) {
        writeDetectorReg(detectorRegister.regAddr1Bh, value, UsbIrDeviceCommand.Companion::saveCustomDetectorPCompCmd)
    }

    override fun writeIDAC(value: Int) {
        writeDetectorReg(detectorRegister.regAddr17h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorIdacCmd)
    }

    override fun writeAOUTSEL(value: Int) {
        writeDetectorReg(detectorRegister.regAddr18h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorAoutSelCmd)
    }

    override fun writeIDACVBIAS(value: Int) {
        writeDetectorReg(detectorRegister.regAddr18h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorIdacVbiasCmd)
    }

    override fun writeREFSEL(value: Int) {
        writeDetectorReg(detectorRegister.regAddr19h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorRefSelCmd)
    }

    override fun writeSRAMSEL(value: Int) {
        writeDetectorReg(detectorRegister.regAddr10h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorSramSelCmd)
    }

    override fun writeUPCOL(value: Int) {
        writeDetectorReg(detectorRegister.regAddr10h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorUpColCmd)
    }

    override fun writeUPROW(value: Int) {
        writeDetectorReg(detectorRegister.regAddr10h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorUpRowCmd)
    }

    override fun writeSIZEA(value: Int) {
        writeDetectorReg(detectorRegister.regAddr10h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorSizeACmd)
    }

    override fun writeSIZEB(value: Int) {
        writeDetectorReg(detectorRegister.regAddr10h, value, UsbIrDeviceCommand.Companion::saveCustomDetectorSizeBCmd)
    }

    /**
     * The LOW/HIGH pairs below each send one command per half, so a full setting needs two
     * separate calls from the view.
     */
    override fun writeRESLOW(value: Int) {
        val resLowCmdBytes = UsbIrDeviceCommand.saveCustomDetectorResLowCmd(value.toShort())
        writeIrUsbDevice(resLowCmdBytes)
    }

    override fun writeRESHIGH(value: Int) {
        val resHighCmdBytes = UsbIrDeviceCommand.saveCustomDetectorResHighCmd(value.toShort())
        writeIrUsbDevice(resHighCmdBytes)
    }

    override fun writeGFIDLOW(value: Int) {
        val gfidLowCmdBytes = UsbIrDeviceCommand.saveCustomDetectorGfidLowCmd(value.toShort())
        writeIrUsbDevice(gfidLowCmdBytes)
    }

    override fun writeGFIDHIGH(value: Int) {
        val gfidHighCmdBytes = UsbIrDeviceCommand.saveCustomDetectorGfidHighCmd(value.toShort())
        writeIrUsbDevice(gfidHighCmdBytes)
    }

    override fun writeNUCLOW(value: Int) {
        val nucLowCmdBytes = UsbIrDeviceCommand.saveCustomDetectorNucLowCmd(value.toShort())
        writeIrUsbDevice(nucLowCmdBytes)
    }

    override fun writeNUCHIGH(value: Int) {
        val nucHighCmdBytes = UsbIrDeviceCommand.saveCustomDetectorNucHighCmd(value.toShort())
        writeIrUsbDevice(nucHighCmdBytes)
    }

    /**
     * 恢复出厂设置
     */
    override fun resetFactory() {
        // Sends a fixed command constant with no parameters and no confirmation to the view.
        writeIrUsbDevice(UsbIrDeviceCommand.RESET_FACTORY)
    }

    /**
     * Expert parameters are saved against the EXPERT_PARAM_BYTE_LEN block and the INDEX_KS line.
     */
    private fun saveExpertParam(currValue: Int, saveAction: (ShortArray, Int?) -> ByteArray) {
        saveData(currValue, UsbIrDeviceCommand.saveExpertParamCmd(), UsbIrDeviceCommand.EXPERT_PARAM_BYTE_LEN, ParamLineParser.INDEX_KS, saveAction)
    }

    /**
     * 在新线程中保存参数
     */
    private fun saveData(currValue: Int?, firstSaveCmd: ByteArray, dataByteLen: Short, paramLineIndex: Int, saveAction: (ShortArray, Int?) -> ByteArray) {
        // Every save starts a fresh thread, and nothing here orders two saves made in quick
        // succession.
        val runnable = saveDataRunnable(this, firstSaveCmd, dataByteLen, paramLineIndex, currValue, saveAction)
        Thread(runnable).start()
    }


    /**
     * Covers the FPA temperature thresholds and shutter deltas, using the expert-other block
     * length and the INDEX_FPA_TEMP_THRESHOLD1 line.
     */
    private fun saveExpertOtherParam(currValue: Int, saveAction: (ShortArray, Int?) -> ByteArray) {
        saveData(currValue, UsbIrDeviceCommand.saveExpertOtherParamCmd(), UsbIrDeviceCommand.EXPERT_OTHER_PARAM_BYTE_LEN, ParamLineParser.INDEX_FPA_TEMP_THRESHOLD1, saveAction)
    }

    /**
     * 保存初始化参数
     */
    override fun saveInitParam() {
        // Hands the whole job to saveInitParamRunnable on a new thread; this method adds no
        // parameters of its own.
        val initParamRunnable = saveInitParamRunnable(this)
        Thread(initParamRunnable).start()
    }

    /**
     * Every save lambda like this one forces v with !!, and that holds because saveExpertParam,
     * saveExpertOtherParam and saveUserParam always pass a non-null Int.
     */
    override fun saveKS(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertKSBlock(block, v!!) })
    }

    override fun saveK0(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertK0Block(block, v!!) })
    }

    override fun saveK1(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertK1Block(block, v!!) })
    }

    override fun saveK2(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertK2Block(block, v!!) })
    }

    override fun saveK3(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertK3Block(block, v!!) })
    }

    override fun saveK4(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertK4Block(block, v!!) })
    }

    override fun saveK5(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertK5Block(block, v!!) })
    }

    override fun saveB(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertBBlock(block, v!!) })
    }

    override fun saveKF(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertKfBlock(block, v!!) })
    }

    override fun saveTREF(value: Int) {
        saveExpertParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertTREFBlock(block, v!!) })
    }

    override fun saveStartupFPATemp1(value: Int) {
        saveExpertOtherParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertFpaTempThreshold1Block(block, v!!) })
    }

    override fun saveStartupFPATemp2(value: Int) {
        saveExpertOtherParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertFpaTempThreshold2Block(block, v!!) })
    }

    override fun saveTempRange(value: Int) {
        saveUserParam(value, { block, v -> UsbIrDeviceCommand.genCustomTempRangeBlock(block, v!!) })
    }

    /**
     * User parameters (temperature range and timed shutter settings) use the
     * CUSTOM_USER_PARAM_BYTE_LEN block and the INDEX_TEMP_RANGE line.
     */
    private fun saveUserParam(currValue: Int, saveAction: (ShortArray, Int?) -> ByteArray) {
        saveData(currValue, UsbIrDeviceCommand.saveUserParamCmd(), UsbIrDeviceCommand.CUSTOM_USER_PARAM_BYTE_LEN, ParamLineParser.INDEX_TEMP_RANGE, saveAction)
    }

    override fun saveTimingShutterSwitch(value: Boolean) {
        // The device field takes an integer, so true is stored as 1 and false as 0.
        val currValue = if(value) 1 else 0
        saveUserParam(currValue, { block, v -> UsbIrDeviceCommand.genCustomAutoTimingShutterBlock(block, v!!) })
    }

    override fun saveTimingShutterTime(value: Int) {
        saveUserParam(value, { block, v -> UsbIrDeviceCommand.genCustomTimingShutterTimeBlock(block, v!!) })
    }

    override fun saveShutterFPATempDelta(value: Int) {
        saveExpertOtherParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertShutterFPATempDeltaBlock(block, v!!) })
    }

    override fun saveShutterWithoutNucFPATempDelta(value: Int) {
        saveExpertOtherParam(value, { block, v -> UsbIrDeviceCommand.genCustomExpertShutterWithoutNUCFPATempDeltaBlock(block, v!!) })
    }

    /**
     * 上传探测器参数
     */
    override fun uploadDetectorParam() {
        // The new value is ignored; the current block is turned into bytes unchanged and uploaded
        // as it is.
        val uploadDetectorParamAction = { block: ShortArray, _: Int? -> UsbIrDeviceCommand.convertShortArr2ByteArr(block) }
        // A null value is passed here, which is allowed only because this lambda never reads it.
        // The command carries configIndex from the base class.
        saveData(null,
            UsbIrDeviceCommand.saveDetectorParamCmd(configIndex),
            UsbIrDeviceCommand.DETECTOR_PARAM_BYTE_LEN,
            ParamLineParser.INDEX_CURR_DETECTOR_CONFIG_SAVE_INDEX,
            uploadDetectorParamAction)
    }

    /**
     * 用于保存大文件
     *
     * @param filePath，需要读取的文件路径
     * @param fileNotFoundErrAction，文件不存在时的动作
     * @param ioErrAction，IO读取文件错误,或者大文件读取错误时的动作
     * @param dataByteSize，对应文件数据的长度，如2*srcWidth*srcHeight（2表示二个字节，srcWidth表示图像宽度，srcHeight表示图像高度），为null时，则不进行检查
     * @param dataLenCheckAction，文件数据长度错误，或数据长度为0时执行的动作
     * @param startPage，第一次存储的页
     * @param firstSaveCmdAction，保存起始操作
     * @param saveBeginAction，保存开始
     * @param saveEndAction，保存结束之后
     */
    private fun saveLargeDataFile(filePath: String,
                          fileNotFoundErrAction: () -> Unit,
                          ioErrAction: () -> Unit,
                          dataByteSize: Int?,
                          dataLenCheckAction: () -> Unit,
                          startPage: Short,
                          firstSaveCmdAction: (Short, Short) -> ByteArray,
                          saveBeginAction: () -> Unit,
                          saveEndAction: () -> Unit) {
        // The file read, the padding and all the USB writes run on this thread, so the caller
        // returns at once.
        Thread{
            // Runs the begin action, which is the loading-dialog lambda when called through
            // saveFile2RemoteDisk.
            saveBeginAction()
            // If this returns null, the rest of the block is skipped, including saveEndAction.
            val readFileBytesArr = FileUtils.readFile2ByteArr(filePath,
                fileNotFoundErrAction,
                ioErrAction)
            if(readFileBytesArr != null){
                val dataLen = readFileBytesArr.size
                // A null dataByteSize skips the size check, but an empty file is still refused.
                if(dataByteSize != null || readFileBytesArr.isEmpty()){
                    // An empty file is refused whether or not a size was given.
                    if(readFileBytesArr.isEmpty()){
                        dataLenCheckAction()
                        return@Thread
                    } else if(dataLen != dataByteSize){
                        dataLenCheckAction()
                        return@Thread
                    }
                }

                // Page size in bytes; both the page count and each data write use it.
                val PER_LEN = 1024 * 2

                // Rounds up to whole pages. For the 3400-byte curve, 3400 / 2048 = 1 with 1352
                // left over, so saveLen becomes 2.
                var saveLen = dataLen / PER_LEN
                saveLen =
                    if (dataLen % PER_LEN != 0) saveLen + 1 else saveLen

                // 不足一页的部分以0xFF填充
                val tempBytesArr = ByteArray(saveLen * PER_LEN)
                for(i in tempBytesArr.indices)
                    tempBytesArr[i] = 0xFF.toByte()

                // After the copy, only the bytes past dataLen keep the 0xFF fill. For the curve,
                // bytes 3400 to 4095 of the 4096-byte buffer stay 0xFF.
                System.arraycopy(readFileBytesArr, 0, tempBytesArr, 0, dataLen)

                // One 2048-byte buffer is reused for every page. Each pass overwrites it fully
                // because tempBytesArr always holds whole pages.
                val saveBytesArr = ByteArray(PER_LEN)
                for (i in 0 until saveLen) {
                    // The page number is startPage + i, cut to a Short, and the length is always
                    // 2048. Each page's command is written before its data.
                    val saveCmdBytes = firstSaveCmdAction((startPage + i).toShort(), PER_LEN.toShort())
                    writeIrUsbDevice(saveCmdBytes)
                    // There is a 300 ms pause after every write, so n pages take at least 600·n
                    // ms. For a 256×192 frame, the K file is 98304 bytes, or 48 pages, which is
                    // about 28.8 s.
                    OtherUtils.sleep(300)

                    // Copies page i, which spans bytes i·2048 to i·2048+2047 of the padded buffer.
                    System.arraycopy(tempBytesArr, i * PER_LEN, saveBytesArr, 0, saveBytesArr.size)
                    writeIrUsbDevice(saveBytesArr)
                    OtherUtils.sleep(300)
                }

                // Reached only after every page is written. No write result is checked before this
                // point.
                saveEndAction()
            }
        }.start()
    }

    /**
     * 保存文件到远程硬盘前的操作，显示加载对话框
     */
    private fun saveFile2RemoteDiskBefore() = {
        detectorParamView.showLoadingDialog()
    }

    /**
     * 保存文件到远程硬盘结束后的操作
     */
    private fun saveFile2RemoteDiskReStart(promptMsg: String) = {
        detectorParamView.dismissLoadingDialog()
        detectorParamView.prompt(promptMsg)
    }

    /**
     * 将文件保存到远程硬盘
     *
     * @param fileNotFoundErrTip 文件不存在时的提示
     * @param filePath 文件路径
     * @param ioErrTip 读取文件错误,或者大文件读取错误时提示
     * @param dataByteSize 数据所占字节大小
     * @param dataLenCheckErrTip 数据长度检查失败的提示
     * @param startPage 开始存储的页
     * @param firstSaveCmdAction 第一个发送的命令
     * @param finishTip 完成时的提示
     */
    private fun saveFile2RemoteDisk(filePath: String,
                                    fileNotFoundErrTip: String,
                                    ioErrTip: String,
                                    dataByteSize: Int?,
                                    dataLenCheckErrTip: String,
                                    startPage: Short,
                                    firstSaveCmdAction: (Short, Short) -> ByteArray,
                                    finishTip: String) {
        // saveFile2RemoteDiskBefore and saveFile2RemoteDiskReStart are declared with "= { }", so
        // they return lambdas. Calling them here only builds the actions; nothing is shown until
        // saveLargeDataFile runs them.
        val beforeAction = saveFile2RemoteDiskBefore()
        // Each outcome gets its own lambda built the same way: dismiss the loading dialog, then
        // prompt with that outcome's text. This closes the dialog on every path that ends in one
        // of these actions.
        val finishAction = saveFile2RemoteDiskReStart(finishTip)
        saveLargeDataFile(filePath,
            saveFile2RemoteDiskReStart(fileNotFoundErrTip),
            saveFile2RemoteDiskReStart(ioErrTip),
            dataByteSize,
            saveFile2RemoteDiskReStart(dataLenCheckErrTip),
            startPage,
            firstSaveCmdAction,
            beforeAction,
            finishAction)
    }

    /**
     * Uploads the K file, whose length must be exactly two bytes per pixel of the source frame.
     */
    override fun uploadK() {
        val kFileFullPath = AppFilePathManager.getKFileAbsPath(ctx)
        val kFileNotExistErrTip = ctx.getString(R.string.k_file_not_exist_err)
        val kFileOpenErrTip = ctx.getString(R.string.k_file_open_err)
        // For example, a 256×192 source gives 256 · 192 · 2 = 98304 bytes, which fills 48 pages
        // exactly with no 0xFF padding.
        val kFileDataLen = srcWidth * srcHeight * 2
        val kFileSizeErrTip = ctx.getString(R.string.k_size_err)
        val firstSaveCmdAction = UsbIrDeviceCommand.Companion::saveKDiskDataCmd
        val uploadSuccTip = ctx.getString(R.string.save_succ)

        saveFile2RemoteDisk(kFileFullPath,
            kFileNotExistErrTip,
            kFileOpenErrTip,
            kFileDataLen,
            kFileSizeErrTip,
            UsbIrDeviceCommand.START_PAGE_K,
            firstSaveCmdAction,
            uploadSuccTip)
    }

    /**
     * Uses the same paging path as the K and curve uploads, but with its own start page, command
     * builder and prompt texts.
     */
    override fun uploadArmPackage() {
        val armPackageFileFullPath = AppFilePathManager.getArmPackageFileAbsPath(ctx)
        val armFileNotExistTip = ctx.getString(R.string.arm_file_not_exist_err)
        val armFileOpenErrTip = ctx.getString(R.string.arm_file_open_err)
        val armFileSizeErrTip = ctx.getString(R.string.arm_size_err)
        val firstSaveCmdAction = UsbIrDeviceCommand.Companion::saveArmUpdateDiskDataCmd
        val uploadSuccTip = ctx.getString(R.string.arm_package_upload_succ)

        // The ARM package has no size check, so any non-empty length is paged from page 128.
        // armFileSizeErrTip is shown only for an empty file.
        saveFile2RemoteDisk(armPackageFileFullPath,
            armFileNotExistTip,
            armFileOpenErrTip,
            null,
            armFileSizeErrTip,
            UsbIrDeviceCommand.START_PAGE_ARM_UPDATE_PACKAGE,
            firstSaveCmdAction,
            uploadSuccTip)
    }

    override fun uploadCurve() {
        // The file name is fixed and joined to the curve directory path with no separator added
        // here.
        val uploadCurveFileName = "curve-20_150_s_1.raw"
        val curveFilePath = AppFilePathManager.getCurveFileAbsPath(ctx) + uploadCurveFileName
        val curveFileNotExistErrTip = ctx.getString(R.string.curve_file_not_exist_err)
        val curveFileOpenErrTip = ctx.getString(R.string.curve_file_open_err)
        // A curve file must be exactly 3400 bytes, which makes two pages, the second only partly
        // filled by the file.
        val curveFileSize = 3400
        val curveFileSizeErrTip = ctx.getString(R.string.curve_size_err)
        val firstSaveCmdAction = UsbIrDeviceCommand.Companion::saveCurveDiskDataCmd
        val uploadSuccTip = ctx.getString(R.string.save_succ)

        saveFile2RemoteDisk(curveFilePath,
            curveFileNotExistErrTip,
            curveFileOpenErrTip,
            curveFileSize,
            curveFileSizeErrTip,
            UsbIrDeviceCommand.START_PAGE_CURVE,
            firstSaveCmdAction,
            uploadSuccTip)
    }


}
