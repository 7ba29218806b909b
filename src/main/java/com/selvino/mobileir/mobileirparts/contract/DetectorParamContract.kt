/*
 * Pairs a view and a presenter for the detector parameter screen. The view side adds toast and
 * prompt output plus a loading dialog around uploads. The presenter groups its calls by target:
 * one write method per detector register field, save methods for calibration coefficients and
 * shutter settings, and upload methods for whole data blocks. Every write or save takes the new
 * value as an Int, except the timing shutter switch, which takes a Boolean.
 */
package com.selvino.mobileir.mobileirparts.contract

import com.selvino.mobileir.mobileirparts.base.BasePresenter
import com.selvino.mobileir.mobileirparts.base.BaseRealTimeInterface
import com.selvino.mobileir.mobileirparts.base.BaseView

/**
 * Contract for the expert detector-parameter screen. The view shows the parameter row and the
 * upload progress; the presenter writes registers and parameter blocks to the camera.
 */
interface DetectorParamContract {

    interface View : BaseView<Presenter>, BaseRealTimeInterface {

        fun showToastShort(msg: String)

        /**
         * The three below are called from the upload thread.
         */
        fun showLoadingDialog()

        fun dismissLoadingDialog()

        /**
         * Like the two dialog calls, this arrives on the upload thread, so an implementation must
         * post to the main thread before touching views.
         */
        fun prompt(msg: String)
    }

    interface Presenter : BasePresenter {

        fun bindDealVideoServer()

        fun unBindVideoServer()

        fun startRecY16()

        fun stopRecY16()

        /**
         * Each write method takes the value of one register field. The field names match those
         * that DetectorRegister decodes, such as vGfid, gain and resSel.
         */
        fun writeVGFID(value: Int)
        fun writeINT(value: Int)
        fun writeGAIN(value: Int)
        fun writeVDACTRM(value: Int)
        fun writeRESSEL(value: Int)
        fun writePWCTLADC(value: Int)
        fun writePWCTLCOL(value: Int)
        fun writePWCTL(value: Int)
        fun writeRVSEL(value: Int)
        fun writePCOMP(value: Int)
        fun writeIDAC(value: Int)
        fun writeAOUTSEL(value: Int)
        fun writeIDACVBIAS(value: Int)
        fun writeREFSEL(value: Int)
        fun writeSRAMSEL(value: Int)
        fun writeUPCOL(value: Int)
        fun writeUPROW(value: Int)
        fun writeSIZEA(value: Int)
        fun writeSIZEB(value: Int)
        fun writeRESLOW(value: Int)
        fun writeRESHIGH(value: Int)
        fun writeGFIDLOW(value: Int)
        fun writeGFIDHIGH(value: Int)
        fun writeNUCLOW(value: Int)
        fun writeNUCHIGH(value: Int)

        fun resetFactory()

        fun saveInitParam()

        /**
         * The save methods take raw integers, and this contract leaves ranges and encodings to the
         * presenter.
         */
        fun saveKS(value: Int)
        fun saveK0(value: Int)
        fun saveK1(value: Int)
        fun saveK2(value: Int)
        fun saveK3(value: Int)
        fun saveK4(value: Int)
        fun saveK5(value: Int)
        fun saveB(value: Int)
        fun saveKF(value: Int)
        fun saveTREF(value: Int)

        fun saveStartupFPATemp1(value: Int)
        fun saveStartupFPATemp2(value: Int)
        fun saveTempRange(value: Int)
        fun saveTimingShutterSwitch(value: Boolean)
        fun saveTimingShutterTime(value: Int)
        fun saveShutterFPATempDelta(value: Int)
        fun saveShutterWithoutNucFPATempDelta(value: Int)

        /**
         * Uploads report through the view's loading dialog and prompt, which the view receives on
         * the upload thread.
         */
        fun uploadDetectorParam()
        fun uploadK()
        fun uploadArmPackage()
        fun uploadCurve()
    }
}
