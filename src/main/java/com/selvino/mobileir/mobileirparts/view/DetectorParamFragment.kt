/*
 * Shows live detector data pushed by the presenter of DetectorParamContract and sends the user's
 * parameter edits, uploads and recording commands back to it. Calls from the presenter such as
 * updateParamLine, updateCenter, updateMeasureParam and drawIr write straight into TextViews and
 * the IrSurfaceView. Menu items either open an edit dialog that checks a whole number against a
 * range, or a confirmation dialog, before calling a presenter save or upload method. Drift
 * recording is a toggle: once confirmed, each recoderData call appends a row to the current file,
 * using the centre X last stored by updateCenter. onResume binds the presenter's video service and
 * resets every recording flag, and onPause unbinds it.
 */
package com.selvino.mobileir.mobileirparts.view

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.contract.DetectorParamContract
import com.selvino.mobileir.mobileirparts.engine.model.ParamLine
import com.selvino.mobileir.mobileirparts.jni.MeasureParam
import com.selvino.mobileir.mobileirparts.manager.AppFilePathManager
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.MediaUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils
import com.selvino.mobileir.mobileirparts.view.dialog.AndroidStyleCommonDialog
import com.selvino.mobileir.mobileirparts.view.dialog.AndroidStyleEditDialog
import com.selvino.mobileir.mobileirparts.view.widget.IrSurfaceView

import java.io.File
import java.io.IOException

/**
 * 功能：检测器参数Fragment
 */

class DetectorParamFragment : Fragment(), DetectorParamContract.View {

    /**
     * Must be assigned before onResume runs, because onResume calls bindDealVideoServer on it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: DetectorParamContract.Presenter

    /**
     * Set only by updateParamLine, so it stays null until the presenter's first update.
     */
    internal var mParamLine: ParamLine? = null   // 参数线

    /**
     * Toggled by the y16_rec menu item and shown as a prefix in the centre readout.
     */
    private var isY16Recording = false  // 是否正在录制Y16
    /**
     * While true, recoderData appends rows to mCurrWenpiaoPath.
     */
    private var isWenpiaoRecording = false  // 是否正在录制温漂
    /**
     * Ensures the column header is written once per recording. It is cleared on stop so that the
     * next file also gets a header.
     */
    private var isWriteHead = false // 温漂文件是否已写头

    /**
     * Built each time a drift recording is offered. It is kept after stopping so that the media
     * scanner can be told about the finished file.
     */
    private var mCurrWenpiaoPath: String? = null // 温漂文件路径
    /**
     * Written as the first column of every drift row. It stays 0 until the first updateCenter
     * call.
     */
    private var centreX: Short = 0   // 画面中心点X值（写入温漂记录）

    // 绘制红外图像时传入的数组
    private val fpaintArray: Array<FloatArray> = Array(5) { FloatArray(4) }

    companion object {

        /**
         * Creates the fragment with no arguments. The presenter must still be assigned separately.
         */
        fun newInstance() = DetectorParamFragment()
    }

    /**
     * True only while the fragment is attached to an activity.
     */
    override fun isActive() = isAdded

    override fun threadRefresh() {

    }

    override fun updateTemp(maxX: Int, maxY: Int, maxTemp: Float, maxY16T: Short, minX: Int, minY: Int, minTemp: Float, minY16T: Short) {

    }

    override fun drawBodyRect(palettePoint: IntArray) {

    }

    override fun drawCameraRect(palettePoint: IntArray) {

    }

    /**
     * Pairs with onPause, so the video service is bound only while the fragment is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()

        presenter.bindDealVideoServer()

        // Each resume starts with no recording active, so the next tap on either record item
        // starts a recording rather than stopping one.
        isY16Recording = false
        isWenpiaoRecording = false
        isWriteHead = false

        // 获取测量窗开关
        val measureSwitch = AppSettingsManager.getMeasureSwitch(activity!!)
        // If the stored value differs from the current state, setting isChecked fires the listener
        // set in setListener, which stores the same value back.
        val measureSwitchToggleButton = view!!.findViewById(R.id.measure_switch) as ToggleButton
        measureSwitchToggleButton.isChecked = measureSwitch
    }

    override fun onPause() {
        super.onPause()

        presenter.unBindVideoServer()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detector_param, container, false)
    }

    /**
     * setListener looks up children through view!!, which is non-null only once onCreateView has
     * returned, so it has to be called here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this call, onCreateOptionsMenu is never invoked and the menu items below never
        // appear.
        setHasOptionsMenu(true)

        setListener()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.detector_param_fragment_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Used only by the y16_rec branch to work out the new recording state.
        var isRecording: Boolean

        when (item.itemId) {
            R.id.fpa_temp_gear1 -> {
                val titleStr = getStr(R.string.fpa_temp_gear1)
                val customParamLine = mParamLine?.customParamLine ?: return true
                // The param-line menu items need updateParamLine to have run first. Until then
                // mParamLine is null and the item does nothing.
                val currentValue = customParamLine.fpaTempThreshold1
                // The value reaches the presenter only if it is a whole number from 0 to 0x7FFF.
                // For example, a current value of 300 shows the message "300(:0~32767)".
                showEditDialog(titleStr, 0, 0x7FFF, currentValue) { value -> presenter.saveStartupFPATemp1(value) }
            }

            R.id.fpa_temp_gear2 -> {
                val titleStr = getStr(R.string.fpa_temp_gear2)
                val customParamLine = mParamLine?.customParamLine ?: return true
                val currentValue = customParamLine.fpaTempThreshold2
                showEditDialog(titleStr, 0, 0x7FFF, currentValue) { value -> presenter.saveStartupFPATemp2(value) }
            }

            R.id.shutter_fpa_temp_delta -> {
                val titleStr = getStr(R.string.shutter_fpa_temp_delta)
                val customParamLine = mParamLine?.customParamLine ?: return true
                val currentValue = customParamLine.shutterFPATempDelta
                showEditDialog(titleStr, 0, 0x7FFF, currentValue) { value -> presenter.saveShutterFPATempDelta(value) }
            }

            R.id.shutter_without_nuc_fpa_temp_delta -> {
                val titleStr = getStr(R.string.shutter_without_nuc_fpa_temp_delta)
                val customParamLine = mParamLine?.customParamLine ?: return true
                val currentValue = customParamLine.shutterWithoutNucFPATempDelta
                showEditDialog(titleStr, 0, 0x7FFF, currentValue) { value -> presenter.saveShutterWithoutNucFPATempDelta(value) }
            }

            R.id.timming_shutter_switch -> {
                val titleStr = getStr(R.string.timming_shutter_switch)
                val customParamLine = mParamLine?.customParamLine ?: return true
                val currentValue = customParamLine.autoTimingShutter
                // The edit dialog only accepts 0 or 1, and this is turned into a Boolean: 1
                // becomes true and 0 becomes false.
                showEditDialog(titleStr, 0, 1, currentValue) { value -> presenter.saveTimingShutterSwitch(value == 1) }
            }

            R.id.timming_shutter_time -> {
                val titleStr = getStr(R.string.timming_shutter_time)
                val customParamLine = mParamLine?.customParamLine ?: return true
                val currentValue = customParamLine.timingShutterTime
                showEditDialog(titleStr, 0, 0x7FFF, currentValue) { value -> presenter.saveTimingShutterTime(value) }
            }

            R.id.fpa_temp_range -> {
                val titleStr = getStr(R.string.fpa_temp_range)
                val customParamLine = mParamLine?.customParamLine ?: return true
                val currentValue = customParamLine.tempRange
                // The accepted range is 0 to 2, narrower than the other edit items.
                showEditDialog(titleStr, 0, 2, currentValue) { value -> presenter.saveTempRange(value) }
            }

            // Runs at once with no confirmation dialog, unlike the curve, K and ARM upload items.
            R.id.save_detector_param ->

                presenter.uploadDetectorParam()

            R.id.save_curve -> {
                // The target path is formatted into the curve_path string so the user can see
                // which file will be uploaded. The upload runs only when they confirm.
                val curveFileAbsPath = AppFilePathManager.getCurveFileAbsPath(activity!!)
                val curve_path = getStr(R.string.curve_path)
                val curvePathMsg = String.format(curve_path, curveFileAbsPath)
                val save_curve = getStr(R.string.save_curve)
                showCommonDialog(save_curve, curvePathMsg) { presenter.uploadCurve() }
            }

            R.id.save_k -> {
                val kFileAbsPath = AppFilePathManager.getKFileAbsPath(activity!!)
                val k_path = getStr(R.string.k_path)
                val kPathMsg = String.format(k_path, kFileAbsPath)
                val save_k = getStr(R.string.save_k)
                showCommonDialog(save_k, kPathMsg) { presenter.uploadK() }
            }

            // The first tap offers a new drift file and the second tap stops recording. Recording
            // actually begins only when the dialog is confirmed.
            R.id.save_wenpiao_param -> {

                if (!isWenpiaoRecording) {
                    val wenpiaoFileAbsPath = AppFilePathManager.getWenpiaoFileAbsPath(activity!!)
                    // Appending the current millisecond time gives each recording its own file
                    // name. If the dialog is cancelled, the path stays set but recording stays
                    // off.
                    mCurrWenpiaoPath = wenpiaoFileAbsPath + System.currentTimeMillis() + ".txt"
                    val wenpiao_path = getStr(R.string.wenpiao_path)
                    val wenpiaoPathMsg = String.format(wenpiao_path, mCurrWenpiaoPath)
                    val wenpiao_rec = getStr(R.string.wenpiao_rec)
                    showCommonDialog(wenpiao_rec, wenpiaoPathMsg) {
                        val wenpiaoFile = File(mCurrWenpiaoPath)
                        // Any earlier file at the same path is removed, so the new recording
                        // starts from an empty file.
                        if (wenpiaoFile.exists()) wenpiaoFile.delete() // 若同路径文件已经存在则删除
                        val wenpiao_rec_begin = getStr(R.string.wenpiao_rec_begin)
                        OtherUtils.showToastShort(wenpiao_rec_begin, activity!!)

                        // The flag is set last, so recoderData writes nothing until the user has
                        // confirmed.
                        isWenpiaoRecording = true
                    }
                } else {
                    // Clearing isWriteHead makes the next recording write its header again.
                    isWenpiaoRecording = false
                    isWriteHead = false
                    // The path of the file just finished is passed to the media scanner.
                    MediaUtils.noticeMediaScanner(activity!!, mCurrWenpiaoPath)
                    val wenpiao_rec_end = getStr(R.string.wenpiao_rec_end)
                    OtherUtils.showToastShort(wenpiao_rec_end, activity!!)
                }
            }

            R.id.y16_rec -> {
                // Going from off to on calls startRecY16 and leaves isRecording true. Going from
                // on to off calls stopRecY16 and leaves it false. The result is then stored in
                // isY16Recording.
                isRecording = false
                if (!isY16Recording) {

                    presenter.startRecY16()

                    val y16_rec_begin = getStr(R.string.y16_rec_begin)
                    OtherUtils.showToastShort(y16_rec_begin, activity!!)

                    isRecording = true
                } else {

                    presenter.stopRecY16()

                    val y16_rec_end = getStr(R.string.y16_rec_end)
                    OtherUtils.showToastShort(y16_rec_end, activity!!)
                }
                isY16Recording = isRecording
            }

            // Follows the same confirm-then-upload pattern as the curve and K items, using the ARM
            // package path.
            R.id.arm_update -> {
                val armPackageFileAbsPath = AppFilePathManager.getArmPackageFileAbsPath(activity!!)
                val arm_update_path = getStr(R.string.arm_update_path)
                val armUpdatePathMsg = String.format(arm_update_path, armPackageFileAbsPath)
                val arm_update = getStr(R.string.arm_update)
                showCommonDialog(arm_update, armUpdatePathMsg) { presenter.uploadArmPackage() }
            }

            // Other items, such as the Up arrow, are left to the activity.
            else -> return super.onOptionsItemSelected(item)
        }
        // Every item matched above reports the event as handled.
        return true
    }

    /**
     * After this runs, the parameter-line menu items have values to edit. The whole line is shown
     * through its toString.
     */
    override fun updateParamLine(paramLine: ParamLine) {
        mParamLine = paramLine
        val param_line_text = view!!.findViewById(R.id.param_line_text) as TextView
        param_line_text.text = paramLine.toString()
    }

    /**
     * Appends one row per call while drift recording is on and does nothing otherwise. IOException
     * from the file write propagates to the caller.
     */
    @Throws(IOException::class)
    override fun recoderData(paramLine: ParamLine) {

        // 录温漂
        if (isWenpiaoRecording) {
            // The header ends with CRLF and each row begins with CRLF, so one blank line sits
            // between the header and the first row, and the file has no trailing newline.
            if (!isWriteHead) {
                isWriteHead = true
                val head =
                    "中心点X\t\t 快门温度\t\t 镜筒温度\t\t 焦温\t\t 快门\r\n"
                val headByte = head.toByteArray()
                // Kotlin's toByteArray encodes as UTF-8, so the Chinese header text is written in
                // UTF-8.
                FileUtils.appFile(headByte, mCurrWenpiaoPath!!)
            }
            // There are five columns in header order: the centre X from the last updateCenter,
            // then the shutter, lens and FPA temperatures, then the shutter flag from
            // fixedParamLine.
            val valueStr =
                ("\r\n" + centreX + "\t\t " + paramLine.fixedParamLine.realtimeShutterTemp + "\t\t "
                        + paramLine.fixedParamLine.realtimeLenTemp + "\t\t "
                        + paramLine.fixedParamLine.realtimeFpaTemp + "\t\t "
                        + paramLine.fixedParamLine.shutterFlag)
            val valueByte = valueStr.toByteArray()
            FileUtils.appFile(valueByte, mCurrWenpiaoPath!!)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateCenter(x: Short, y16: Short, temp: Float, avgB: Short) {
        // For example, while recording with x=80 the text is "Y16Recording X=80 Y16=…", and
        // without recording it starts at "X=".
        val recY16Str = if (isY16Recording) "Y16Recording " else ""
        val str = recY16Str + "X=" + x + " Y16=" + y16 + " Temp=" + temp + " avgB=" + avgB
        val center_text = view!!.findViewById(R.id.center_text) as TextView
        center_text.text = str
        // Stored so that the next drift row records the latest centre X.
        centreX = x
    }

    override fun updateMeasureParam(measureParam: MeasureParam) {
        val measure_param_text = view!!.findViewById(R.id.measure_param_text) as TextView
        // The measure parameters are shown through their toString.
        measure_param_text.text = measureParam.toString()
    }

    override fun drawIr(irBitmap: Bitmap, shutterFlag: Int) {
        val video_ir_surfaceview = view!!.findViewById(R.id.video_ir_surfaceview) as IrSurfaceView
        // The same fpaintArray instance is passed on every frame.
        video_ir_surfaceview.doDraw(irBitmap, shutterFlag, false, false, fpaintArray)
    }

    override fun lockIrImage(isLock: Boolean) {
        val video_ir_surfaceview = view!!.findViewById(R.id.video_ir_surfaceview) as IrSurfaceView
        // Forwards the lock state to the surface view.
        video_ir_surfaceview.setIsLockImage(isLock)
    }

    override fun scaleIr(scale: Float) {
        val video_ir_surfaceview = view!!.findViewById(R.id.video_ir_surfaceview) as IrSurfaceView
        // Forwards the scale factor to the surface view's scale method.
        video_ir_surfaceview.scale(scale, 0f, 0f)
    }

    override fun drawY16Image(y16Array: ShortArray) {
        TODO("not implemented")
    }

    override fun changeIrViewSize(w: Int, h: Int, isUsbConnected: Boolean) {
        // 按参数设置video_framelayout的长宽
        var videoFrameLayout = view!!.findViewById(R.id.video_framelayout) as FrameLayout
        // Changing fields on the existing params object does not relayout the view by itself.
        // Assigning layoutParams again, as done below, makes the view request layout so the new
        // size takes effect.
        videoFrameLayout.layoutParams.width = w
        videoFrameLayout.layoutParams.height = h

        videoFrameLayout = view!!.findViewById(R.id.video_framelayout) as FrameLayout
        videoFrameLayout.layoutParams = videoFrameLayout.layoutParams

        val irSurfaceView = view!!.findViewById(R.id.video_ir_surfaceview) as IrSurfaceView
        // The surface view gets the same width and height as its enclosing frame layout.
        irSurfaceView.layoutParams.width = w
        irSurfaceView.layoutParams.height = h
        // 赋值
        val video_ir_surfaceview = view!!.findViewById(R.id.video_ir_surfaceview) as IrSurfaceView
        video_ir_surfaceview.layoutParams = irSurfaceView.layoutParams
        // 使centre_cursor_imageview的位置居中
        val imageview = view!!.findViewById(R.id.centre_cursor_imageview) as ImageView
        val cursorLayoutParams = imageview.layoutParams as FrameLayout.LayoutParams
        // The cursor is centred inside the resized frame layout. The assignment below applies this
        // new gravity.
        cursorLayoutParams.gravity = Gravity.CENTER

        // 赋值
        val centre_cursor_imageview = view!!.findViewById(R.id.centre_cursor_imageview) as ImageView
        centre_cursor_imageview.layoutParams = cursorLayoutParams
    }

    override fun dismissHandling() {

    }

    override fun showHandling() {

    }

    override fun showHandling(isUsbConnected: Boolean) {

    }

    override fun showToastShort(msg: String) {
        // activity!! throws when the fragment is detached.
        OtherUtils.showToastShort(msg, activity!!)
    }

    // The presenter's upload thread calls the three below, so they run on the main thread.
    private val mMainHandler = Handler(Looper.getMainLooper())
    private var mLoadingDialog: ProgressDialog? = null

    override fun showLoadingDialog() {
        // The dialog is indeterminate and cannot be cancelled, so only dismissLoadingDialog closes
        // it.
        mMainHandler.post { mLoadingDialog = ProgressDialog.show(activity, null, getStr(R.string.uploading), true, false) }
    }

    override fun dismissLoadingDialog() {
        // The ?. call does nothing if no loading dialog has been created yet.
        mMainHandler.post { mLoadingDialog?.dismiss() }
    }

    override fun prompt(msg: String) {
        // Posting lets the toast be shown on the main thread whatever thread prompt was called
        // from.
        mMainHandler.post { showToastShort(msg) }
    }

    /**
     * 给相关组件设置监听事件
     */
    private fun setListener() {
        // vgfid
        val vgfid_text = view!!.findViewById(R.id.vgfid_text) as TextView
        // Each text listener is constructed with this fragment.
        vgfid_text.setOnClickListener(VgfidTextClickListener(this))
        // gfid_low
        val gfid_low_text = view!!.findViewById(R.id.gfid_low_text) as TextView
        gfid_low_text.setOnClickListener(GfidLowTextClickListener(this))
        // gfid_high
        val gfid_high_text = view!!.findViewById(R.id.gfid_high_text) as TextView
        gfid_high_text.setOnClickListener(GfidHighTextClickListener(this))
        // int
        val int_text = view!!.findViewById(R.id.int_text) as TextView
        int_text.setOnClickListener(IntTextClickListener(this))
        // nuc_low
        val nuc_low_text = view!!.findViewById(R.id.nuc_low_text) as TextView
        nuc_low_text.setOnClickListener(NucLowTextClickListener(this))
        // nuc_high
        val nuc_high_text = view!!.findViewById(R.id.nuc_high_text) as TextView
        nuc_high_text.setOnClickListener(NucHighTextClickListener(this))
        // gain
        val gain_text = view!!.findViewById(R.id.gain_text) as TextView
        gain_text.setOnClickListener(GainTextClickListener(this))
        // vdac_trm
        val vdac_trm_text = view!!.findViewById(R.id.vdac_trm_text) as TextView
        vdac_trm_text.setOnClickListener(VdacTrmTextClickListener(this))
        // res_sel
        val res_sel_text = view!!.findViewById(R.id.res_sel_text) as TextView
        res_sel_text.setOnClickListener(ResSelTextClickListener(this))
        // res_low
        val res_low_text = view!!.findViewById(R.id.res_low_text) as TextView
        res_low_text.setOnClickListener(ResLowTextClickListener(this))
        // res_high
        val res_high_text = view!!.findViewById(R.id.res_high_text) as TextView
        res_high_text.setOnClickListener(ResHighTextClickListener(this))
        // pwctl_adc
        val pwctl_adc_text = view!!.findViewById(R.id.pwctl_adc_text) as TextView
        pwctl_adc_text.setOnClickListener(PwctlAdcTextClickListener(this))
        // pwctl_col
        val pwctl_col_text = view!!.findViewById(R.id.pwctl_col_text) as TextView
        pwctl_col_text.setOnClickListener(PwctlColTextClickListener(this))
        // pwctl
        val pwctl_text = view!!.findViewById(R.id.pwctl_text) as TextView
        pwctl_text.setOnClickListener(PwctlTextClickListener(this))
        // rv_sel
        val rv_sel_text = view!!.findViewById(R.id.rv_sel_text) as TextView
        rv_sel_text.setOnClickListener(RvSelTextClickListener(this))
        // pcomp
        val pcomp_text = view!!.findViewById(R.id.pcomp_text) as TextView
        pcomp_text.setOnClickListener(PcompTextClickListener(this))
        // idac
        val idac_text = view!!.findViewById(R.id.idac_text) as TextView
        idac_text.setOnClickListener(IdacTextClickListener(this))
        // aout_sel
        val aout_sel_text = view!!.findViewById(R.id.aout_sel_text) as TextView
        aout_sel_text.setOnClickListener(AoutSelTextClickListener(this))
        // idac_vbias
        val idac_vbias_text = view!!.findViewById(R.id.idac_vbias_text) as TextView
        idac_vbias_text.setOnClickListener(IdacVbiasTextClickListener(this))
        // ref_sel
        val ref_sel = view!!.findViewById(R.id.ref_sel) as TextView
        ref_sel.setOnClickListener(RefSelClickListener(this))
        // sram_sel
        val sram_sel = view!!.findViewById(R.id.sram_sel) as TextView
        sram_sel.setOnClickListener(SramSelClickListener(this))
        // up_col
        val up_col_text = view!!.findViewById(R.id.up_col_text) as TextView
        up_col_text.setOnClickListener(UpColTextClickListener(this))
        // up_row
        val up_row_text = view!!.findViewById(R.id.up_row_text) as TextView
        up_row_text.setOnClickListener(UpRowTextClickListener(this))
        // size_a
        val size_a_text = view!!.findViewById(R.id.size_a_text) as TextView
        size_a_text.setOnClickListener(SizeATextClickListener(this))
        // size_b
        val size_b_text = view!!.findViewById(R.id.size_b_text) as TextView
        size_b_text.setOnClickListener(SizeBTextClickListener(this))
        // ks
        val ks_text = view!!.findViewById(R.id.ks_text) as TextView
        ks_text.setOnClickListener(KsTextClickListener(this))
        // k0
        val k0_text = view!!.findViewById(R.id.k0_text) as TextView
        k0_text.setOnClickListener(K0TextClickListener(this))
        // k1
        val k1_text = view!!.findViewById(R.id.k1_text) as TextView
        k1_text.setOnClickListener(K1TextClickListener(this))
        // k2
        val k2_text = view!!.findViewById(R.id.k2_text) as TextView
        k2_text.setOnClickListener(K2TextClickListener(this))
        // k3
        val k3_text = view!!.findViewById(R.id.k3_text) as TextView
        k3_text.setOnClickListener(K3TextClickListener(this))
        // k4
        val k4_text = view!!.findViewById(R.id.k4_text) as TextView
        k4_text.setOnClickListener(K4TextClickListener(this))
        // k5
        val k5_text = view!!.findViewById(R.id.k5_text) as TextView
        k5_text.setOnClickListener(K5TextClickListener(this))
        // b
        val b_text = view!!.findViewById(R.id.b_text) as TextView
        b_text.setOnClickListener(BTextClickListener(this))
        // kf
        val kf_text = view!!.findViewById(R.id.kf_text) as TextView
        kf_text.setOnClickListener(KfTextClickListener(this))
        // tref
        val tref_text = view!!.findViewById(R.id.tref_text) as TextView
        tref_text.setOnClickListener(TrefTextClickListener(this))
        // measure_switch
        val measure_switch = view!!.findViewById(R.id.measure_switch) as ToggleButton
        // Every change is written to AppSettingsManager at once, and onResume reads it back from
        // there.
        measure_switch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, isMeasureSwitch: Boolean) {
                AppSettingsManager.putMeasureSwitch(activity!!, isMeasureSwitch)
            }
        })

        // 初始化参数
        val init_param = view!!.findViewById(R.id.init_param) as Button
        // Like the text listeners, the init-parameter listener is handed this fragment.
        init_param.setOnClickListener(InitParamClickListener(this))

    }

    /**
     * 根据资源id在本单元内获取字符串
     * @param strId 字符串在R文件内的id
     * @return 对应的字符串
     */
    internal fun getStr(strId: Int): String {
        // activity is null when the fragment is detached, so this throws in that state.
        return activity!!.getString(strId)
    }

    /**
     * 显示通用窗口
     * @param titleStr 标题
     * @param msg 内容
     * @param action 【确认】按钮事件代码块
     */
    private fun showCommonDialog(titleStr: String, msg: String, action: () -> Unit) {
        // The confirm action is handed to CommonDialogListener together with the dialog.
        val commonDialog = AndroidStyleCommonDialog(activity!!, titleStr, msg)
        // The listener is attached before show, so the dialog has it from the moment it appears.
        commonDialog.setCommonDialogListener(CommonDialogListener(commonDialog, action))
        commonDialog.show()
    }

    /**
     * 显示编辑输入窗口
     * @param titleStr 标题
     * @param currentValue 当前值
     * @param rangeMin 范围区间最小值
     * @param rangeMax 范围区间最大值
     * @param action 【确认】按钮事件代码块
     */
    internal fun showEditDialog(titleStr: String, rangeMin: Int, rangeMax: Int, currentValue: Int, action: (Int) -> Unit) {
        // The message is the current value followed by the range. For example, current 5 with
        // range 0 to 2 gives "5(:0~2)".
        val messageStr = currentValue.toString() + "(" + ":" + rangeMin + "~" + rangeMax + ")"

        val editDialog = AndroidStyleEditDialog(activity!!, titleStr, messageStr)
        editDialog.setAndroidStyleEditDialogListener(object : AndroidStyleEditDialog.AndroidStyleEditDialogListener {
            // Cancel closes the dialog without calling the action.
            override fun onCancelClick(editStr: String) {
                editDialog.dismiss()
            }

            override fun onOkClick(editStr: String) {
                // 若输入为空则提示
                if ("" == editStr) {
                    editDialog.clearEdit()
                    val input_blank = getStr(R.string.input_blank)
                    OtherUtils.showToastShort(input_blank, activity!!)
                    return
                }

                // 输入的数值
                val inputVal = editStr.trim().toIntOrNull()
                // 若输入的数值不在合法范围内则清空输入，否则执行事件代码块
                // Text that is no whole number is cleared like an out-of-range value.
                if (inputVal == null || inputVal < rangeMin || inputVal > rangeMax) {
                    // The dialog stays open, so the user can enter another value.
                    editDialog.clearEdit()
                } else {
                    // The action runs before the dialog is dismissed, and only with a value inside
                    // the range, bounds included.
                    action(inputVal)
                    editDialog.dismiss()
                }
            }
        })
        editDialog.show()
    }


}
