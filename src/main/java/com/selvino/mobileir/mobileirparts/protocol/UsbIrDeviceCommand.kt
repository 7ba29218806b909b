/*
 * Builds the byte commands a host sends to a USB infrared device: each is either a fixed
 * "keyword=1" text or a keyword such as "GetArmParam=", "SaveArmParam=" or "SetParamDetect="
 * followed by a few 16-bit values encoded by convertShortArr2ByteArr. Parameter edits follow a
 * read-modify-write path. A caller passes the current user, expert or expert-other block as a
 * ShortArray, and a gen*Block method copies it, replaces one whole cell or one bit field inside a
 * cell through genCell, and returns the encoded block. A matching save*Cmd names the page and byte
 * length to store. Detector register edits instead pack the new field into the caller's last
 * register value and emit an offset/value pair. All members live in the companion and share one
 * BitUtils instance.
 */
package com.selvino.mobileir.mobileirparts.protocol

import com.selvino.mobileir.mobileirparts.utils.BaseDataTypeConvertUtils
import com.selvino.mobileir.mobileirparts.utils.BitUtils
import com.selvino.mobileir.mobileirparts.utils.OtherUtils

/**
 * Holds no instance state; every member is reached through the companion object.
 */
class UsbIrDeviceCommand private constructor(){

    /**
     * Runs on any instantiation, including one made through reflection past the private
     * constructor, so the class can never produce an object.
     */
    init {
        throw AssertionError("cannot be instantiated")
    }

    companion object {

        /**
         * The user block built by genCustomDataBlock has 16 shorts, which matches this 32-byte
         * length at two bytes per short.
         */
        const val CUSTOM_USER_PARAM_BYTE_LEN: Short = 32
        const val CUSTOM_USER_PARAM_PAGE_ID: Short = 273

        const val EXPERT_PARAM_BYTE_LEN: Short = 32
        val EXPERT_PARAM_PAGE_ID: Short = 274
        /**
         * Matches the 8-short block built by genExpertOtherDataBlock at two bytes per short.
         */
        const val EXPERT_OTHER_PARAM_BYTE_LEN: Short = 16
        const val EXPERT_OTHER_PARAM_PAGE_ID: Short = 256

        /**
         * Each of the 16 detector parameter pages below is saved with this length.
         */
        const val DETECTOR_PARAM_BYTE_LEN: Short = 64
        /**
         * Indexed 0..15 by saveDetectorParamCmd: index 0 maps to page 257 and index 15 to page
         * 272.
         */
        val DETECTOR_PARAM_PAGE_IDS: ShortArray = shortArrayOf(257, 258, 259, 260, 261, 262, 263, 264
                , 265, 266, 267, 268, 269, 270, 271, 272)

        /**
         * Inclusive page bounds that saveKDiskDataCmd and getKDiskDataCmd use to reject other
         * pages.
         */
        const val START_PAGE_K: Short = 300
        const val END_PAGE_K: Short = 461
        /**
         * Inclusive bounds that getCurveDiskDataCmd checks; saveCurveDiskDataCmd does not use
         * them.
         */
        const val START_PAGE_CURVE: Short = 462
        const val END_PAGE_CURVE: Short = 486
        /**
         * Inclusive bounds checked by saveArmUpdateDiskDataCmd.
         */
        const val START_PAGE_ARM_UPDATE_PACKAGE: Short = 128
        const val END_PAGE_ARM_UPDATE_PACKAGE: Short = 191
        /**
         * Read by getDeviceSN as 14 bytes from offset 0.
         */
        const val DEVICE_SN: Short = 489
        /**
         * Used by getJwTabCmd and getJwTabNumCmd; the count page is read as 2 bytes.
         */
        const val JPM_TAB_PAGE_ID: Short = 487
        const val JPM_TAB_NUM_PAGE_ID: Short = 488

        /**
         * Fixed commands are the keyword text alone, with no binary arguments, encoded with
         * toByteArray's default charset. These arrays are shared by every caller, so callers must
         * not modify them.
         */
        val SHUTTER_OFF = "ShutterOff=1".toByteArray()
        val SHUTTER_ON = "ShutterOn=1".toByteArray()
        val SHUTTER_STOP = "ShutterStop=1".toByteArray()
        val RESET_FACTORY = "ResetFactory=1".toByteArray()
        val START_X = "StartX=1".toByteArray()
        val STOP_X = "StopX=1".toByteArray()
        /**
         * Appends one short to the keyword. The Int index is cut to 16 bits by toShort, so 65537
         * becomes 1.
         */
        fun getChangeRCmd(changeRIndex: Int): ByteArray {
            return "SetDetectIndex=".toByteArray() + convertShortArr2ByteArr(shortArrayOf(changeRIndex.toShort()))
        }
        val DO_NUC = "DoNUC=1".toByteArray()
        val GET_ONE_TIME_PARAM_LINE = "GetParamLine=1".toByteArray()


        /**
         * One BitUtils instance shared by every genCell call.
         */
        private val mBitUtils = BitUtils()

        /**
         * Every binary argument in this class passes through here; the encoding of each short is
         * left to BaseDataTypeConvertUtils.
         */
        fun convertShortArr2ByteArr(currValueArr: ShortArray): ByteArray {
            return BaseDataTypeConvertUtils.convertShortArr2LittleEndianByteArr(currValueArr)
        }

        /**
         * Save commands carry only a page id and a length; the block bytes come separately from
         * the gen*Block methods.
         */
        fun saveUserParamCmd(): ByteArray {
            return saveDiskDataCmd(CUSTOM_USER_PARAM_PAGE_ID, CUSTOM_USER_PARAM_BYTE_LEN)
        }

        fun saveExpertParamCmd(): ByteArray {
            return saveDiskDataCmd(EXPERT_PARAM_PAGE_ID, EXPERT_PARAM_BYTE_LEN)
        }

        fun saveExpertOtherParamCmd(): ByteArray {
            return saveDiskDataCmd(EXPERT_OTHER_PARAM_PAGE_ID, EXPERT_OTHER_PARAM_BYTE_LEN)
        }

        /**
         * Copies the caller's expert-other block into a fresh 8-short array, which leaves the
         * input untouched, then overwrites one whole cell. An input longer than 8 makes
         * System.arraycopy throw, a shorter one leaves the tail zero, and dataIndex must be 0..7.
         * currValue is cut to 16 bits.
         */
        private fun genExpertOtherDataBlock(customExpertOtherDataBlock: ShortArray, dataIndex: Int, currValue: Int): ByteArray {
            val newExpertOtherDataBlock = ShortArray(8)
            System.arraycopy(customExpertOtherDataBlock, 0, newExpertOtherDataBlock, 0, customExpertOtherDataBlock.size)
            newExpertOtherDataBlock[dataIndex] = currValue.toShort()
            return convertShortArr2ByteArr(newExpertOtherDataBlock)
        }

        /**
         * Works like genExpertOtherDataBlock but on the 16-short expert block: dataIndex must be
         * 0..15, and an input over 16 shorts throws.
         */
        private fun genExpertDataBlock(customExpertDataBlock: ShortArray, dataIndex: Int, currValue: Int): ByteArray {
            val newExpertDataBlock = ShortArray(16)
            System.arraycopy(customExpertDataBlock, 0, newExpertDataBlock, 0, customExpertDataBlock.size)
            newExpertDataBlock[dataIndex] = currValue.toShort()
            return convertShortArr2ByteArr(newExpertDataBlock)
        }

        /**
         * Works on a 16-short copy of the user block. The range start..end picks the bit field
         * inside cell dataIndex. The range 0..15 means the whole cell and is written directly. Any
         * narrower range goes through genCell, so the other bits of that cell survive. The else
         * branch reads the cell from the input array, so dataIndex must exist in
         * customUserDataBlock itself, not just in the copy.
         */
        private fun genCustomDataBlock(customUserDataBlock: ShortArray, dataIndex: Int, currValue: Int, start: Int, end: Int): ByteArray {
            val newCustomUserDataBlock = ShortArray(16)
            System.arraycopy(customUserDataBlock, 0, newCustomUserDataBlock, 0, customUserDataBlock.size)
            if (0 == start && 15 == end) {
                newCustomUserDataBlock[dataIndex] = currValue.toShort()
            } else {
                newCustomUserDataBlock[dataIndex] = genCell(customUserDataBlock[dataIndex]
                        , start, end, currValue)
            }
            return convertShortArr2ByteArr(newCustomUserDataBlock)
        }

        /**
         * Cell 0, all 16 bits.
         */
        fun genCustomTempRangeBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 0, currValue, 0, 15)
        }

        /**
         * Cell 1, bits 0..7; bits 8..15 are kept.
         */
        fun genCustomParamInitBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 1, currValue, 0, 7)
        }

        /**
         * Cell 2 is shared: emissivity sits in bits 0..7 and humidity in bits 8..15, so each
         * setter keeps the other's byte.
         */
        fun genCustomEmissBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 2, currValue, 0, 7)
        }

        /**
         * For example, humidity 50 becomes 50 shl 8 = 12800, which is ORed into the cleared high
         * byte.
         */
        fun genCustomHumidityBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 2, currValue, 8, 15)
        }

        /**
         * Cell 3 holds distance in bits 0..5 (values 0..63) and environment temperature in bits
         * 6..15 (values 0..1023). Each value must fit its width because genCell does not mask it.
         */
        fun genCustomDistanceBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 3, currValue, 0, 5)
        }

        fun genCustomEnvTempBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 3, currValue, 6, 15)
        }

        /**
         * Cell 4 holds brightness in the low byte and contrast in the high byte.
         */
        fun genCustomBrightnessBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 4, currValue, 0, 7)
        }

        fun genCustomContrastBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 4, currValue, 8, 15)
        }

        /**
         * Cell 5 holds the palette index in bits 0..3 and Hz in bits 4..8; bits 9..15 are kept.
         */
        fun genCustomPaletteIndexBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 5, currValue, 0, 3)
        }

        fun genCustomHzBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 5, currValue, 4, 8)
        }

        /**
         * Cell 6 holds one-bit flags: bit 0 here and bit 1 for the cursor status, so currValue
         * should be 0 or 1.
         */
        fun genCustomAutoTimingShutterBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 6, currValue, 0, 0)
        }

        fun genCustomCursorStatusBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 6, currValue, 1, 1)
        }

        /**
         * Cell 7, the whole cell.
         */
        fun genCustomTimingShutterTimeBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genCustomDataBlock(customUserDataBlock, 7, currValue, 0, 15)
        }

        /**
         * Expert-other cells 0..3 are written as whole 16-bit values; cells 4..7 are only copied
         * through.
         */
        fun genCustomExpertFpaTempThreshold1Block(customExpertOtherDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertOtherDataBlock(customExpertOtherDataBlock, 0, currValue)
        }

        fun genCustomExpertFpaTempThreshold2Block(customExpertOtherDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertOtherDataBlock(customExpertOtherDataBlock, 1, currValue)
        }

        fun genCustomExpertShutterFPATempDeltaBlock(customExpertOtherDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertOtherDataBlock(customExpertOtherDataBlock, 2, currValue)
        }

        fun genCustomExpertShutterWithoutNUCFPATempDeltaBlock(customExpertOtherDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertOtherDataBlock(customExpertOtherDataBlock, 3, currValue)
        }

        /**
         * Computed anew on each access. It is a 16-short expert block that is zero except cell 8,
         * the cell that genCustomExpertKfBlock writes, which is set to 10000.
         */
        val customExpertInitBlock: ByteArray
            get() {
                val customExpertInitData = ShortArray(16)
                customExpertInitData[0] = 0
                customExpertInitData[1] = 0
                customExpertInitData[2] = 0
                customExpertInitData[3] = 0
                customExpertInitData[4] = 0
                customExpertInitData[5] = 0
                customExpertInitData[6] = 0
                customExpertInitData[7] = 0
                customExpertInitData[8] = 10000
                customExpertInitData[9] = 0
                return convertShortArr2ByteArr(customExpertInitData)
            }

        /**
         * Expert cells 0..9 map in order to KS, K0..K5, B, Kf and TREF, and each write replaces a
         * whole cell.
         */
        fun genCustomExpertKSBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 0, currValue)
        }

        fun genCustomExpertK0Block(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 1, currValue)
        }

        fun genCustomExpertK1Block(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 2, currValue)
        }

        fun genCustomExpertK2Block(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 3, currValue)
        }

        fun genCustomExpertK3Block(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 4, currValue)
        }

        fun genCustomExpertK4Block(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 5, currValue)
        }

        fun genCustomExpertK5Block(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 6, currValue)
        }

        fun genCustomExpertBBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 7, currValue)
        }

        fun genCustomExpertKfBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 8, currValue)
        }

        fun genCustomExpertTREFBlock(customUserDataBlock: ShortArray, currValue: Int): ByteArray {
            return genExpertDataBlock(customUserDataBlock, 9, currValue)
        }

        /**
         * Offsets 0x1..0x7 take a whole 16-bit value and need no earlier value to merge with.
         */
        fun saveCustomDetectorIntCmd(currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x1, currValue)
        }

        fun saveCustomDetectorResLowCmd(currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x2, currValue)
        }

        fun saveCustomDetectorResHighCmd(currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x3, currValue)
        }

        fun saveCustomDetectorGfidLowCmd(currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x4, currValue)
        }

        fun saveCustomDetectorGfidHighCmd(currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x5, currValue)
        }

        fun saveCustomDetectorNucLowCmd(currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x6, currValue)
        }

        fun saveCustomDetectorNucHighCmd(currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x7, currValue)
        }

        /**
         * Offsets 0x10 and up hold packed fields. lastValue must be the register's current
         * content, because genCell keeps only its bits outside the field. Offset 0x10 packs
         * SramSel in bit 7, gain in bits 4..6, UpCol in 3, UpRow in 2, SizeA in 1 and SizeB in 0.
         * To change two fields of one register, the caller must track the merged short and pass it
         * as lastValue for the second change, since the ByteArray result does not return it.
         */
        fun saveCustomDetectorSramSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x10, genCell(lastValue, 0x7, 0x7, currValue.toInt()))
        }

        fun saveCustomDetectorGainCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x10, genCell(lastValue, 0x4, 0x6, currValue.toInt()))
        }

        fun saveCustomDetectorUpColCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x10, genCell(lastValue, 0x3, 0x3, currValue.toInt()))
        }

        fun saveCustomDetectorUpRowCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x10, genCell(lastValue, 0x2, 0x2, currValue.toInt()))
        }

        fun saveCustomDetectorSizeACmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x10, genCell(lastValue, 0x1, 0x1, currValue.toInt()))
        }

        fun saveCustomDetectorSizeBCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x10, genCell(lastValue, 0x0, 0x0, currValue.toInt()))
        }

        /**
         * Offsets 0x11..0x14 each use bits 0..6. For example, Xmin 100 with lastValue 0x80 keeps
         * bit 7 and gives 0x80 or 0x64 = 0xE4.
         */
        fun saveCustomDetectorXminCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x11, genCell(lastValue, 0x0, 0x6, currValue.toInt()))
        }

        fun saveCustomDetectorXmaxCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x12, genCell(lastValue, 0x0, 0x6, currValue.toInt()))
        }

        fun saveCustomDetectorYminCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x13, genCell(lastValue, 0x0, 0x6, currValue.toInt()))
        }

        fun saveCustomDetectorYmaxCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x14, genCell(lastValue, 0x0, 0x6, currValue.toInt()))
        }

        /**
         * Offset 0x15 splits into four 2-bit fields, so each value must be 0..3.
         */
        fun saveCustomDetectorTwSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x15, genCell(lastValue, 0x6, 0x7, currValue.toInt()))
        }

        fun saveCustomDetectorPwctlAdcCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x15, genCell(lastValue, 0x4, 0x5, currValue.toInt()))
        }

        fun saveCustomDetectorPwctlColCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x15, genCell(lastValue, 0x2, 0x3, currValue.toInt()))
        }

        fun saveCustomDetectorPwctlCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x15, genCell(lastValue, 0x0, 0x1, currValue.toInt()))
        }

        /**
         * Offsets 0x16 and 0x17 each split into two 4-bit fields, bits 4..7 and bits 0..3.
         */
        fun saveCustomDetectorVdacTrmCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x16, genCell(lastValue, 0x4, 0x7, currValue.toInt()))
        }

        fun saveCustomDetectorResSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x16, genCell(lastValue, 0x0, 0x3, currValue.toInt()))
        }

        fun saveCustomDetectorVGfidCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x17, genCell(lastValue, 0x4, 0x7, currValue.toInt()))
        }

        fun saveCustomDetectorIdacCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x17, genCell(lastValue, 0x0, 0x3, currValue.toInt()))
        }

        /**
         * Offset 0x18 has single-bit fields in bits 7, 6, 5 and 4, then CalN in bits 2..3 and
         * IdacVbias in bits 0..1.
         */
        fun saveCustomDetectorAoutSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x18, genCell(lastValue, 0x7, 0x7, currValue.toInt()))
        }

        fun saveCustomDetectorCalEnCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x18, genCell(lastValue, 0x6, 0x6, currValue.toInt()))
        }

        fun saveCustomDetectorBiasModeCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x18, genCell(lastValue, 0x5, 0x5, currValue.toInt()))
        }

        fun saveCustomDetectorAdcEnCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x18, genCell(lastValue, 0x4, 0x4, currValue.toInt()))
        }

        fun saveCustomDetectorCalNCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x18, genCell(lastValue, 0x2, 0x3, currValue.toInt()))
        }

        fun saveCustomDetectorIdacVbiasCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x18, genCell(lastValue, 0x0, 0x1, currValue.toInt()))
        }

        /**
         * Offset 0x19 has DvSel in bits 4..6, then single-bit fields in bits 3 down to 0.
         */
        fun saveCustomDetectorDvSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x19, genCell(lastValue, 0x4, 0x6, currValue.toInt()))
        }

        fun saveCustomDetectorRefSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x19, genCell(lastValue, 0x3, 0x3, currValue.toInt()))
        }

        fun saveCustomDetectorTestCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x19, genCell(lastValue, 0x2, 0x2, currValue.toInt()))
        }

        fun saveCustomDetectorStandbyCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x19, genCell(lastValue, 0x1, 0x1, currValue.toInt()))
        }

        fun saveCustomDetectorAdcResetCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x19, genCell(lastValue, 0x0, 0x0, currValue.toInt()))
        }

        /**
         * Offset 0x1a has McDelay in bits 6..7, RvSel in 4..5 and DftSel in 0..2; bit 3 stays as
         * in lastValue.
         */
        fun saveCustomDetectorMcDelayCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x1a, genCell(lastValue, 0x6, 0x7, currValue.toInt()))
        }

        fun saveCustomDetectorRvSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x1a, genCell(lastValue, 0x4, 0x5, currValue.toInt()))
        }

        fun saveCustomDetectorDftSelCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x1a, genCell(lastValue, 0x0, 0x2, currValue.toInt()))
        }

        /**
         * Offset 0x1b changes only bits 4..5.
         */
        fun saveCustomDetectorPCompCmd(lastValue: Short, currValue: Short): ByteArray {
            return saveDetectorDiskDataCmd(0x1b, genCell(lastValue, 0x4, 0x5, currValue.toInt()))
        }

        /**
         * Turns the two indices into one page slot through OtherUtils.getConfigIndex. A result
         * outside 0..15 makes the overload below throw.
         */
        fun saveDetectorParamCmd(tempRangeIndex: Int, gearIndex: Int): ByteArray {
            return saveDetectorParamCmd(OtherUtils.getConfigIndex(tempRangeIndex, gearIndex))
        }

        /**
         * For example, index 3 selects page 260 and a 64-byte length.
         */
        fun saveDetectorParamCmd(index: Int): ByteArray {
            if (index < 0 || index >= DETECTOR_PARAM_PAGE_IDS.size) {
                throw IllegalArgumentException("index err")
            } else {
                return saveDiskDataCmd(DETECTOR_PARAM_PAGE_IDS[index], DETECTOR_PARAM_BYTE_LEN)

            }
        }

        /**
         * Accepts pages 300..461 and lengths 0..2048; any other value throws an
         * IllegalArgumentException that names both.
         */
        fun saveKDiskDataCmd(pageId: Short, length: Short): ByteArray {
            if (START_PAGE_K > pageId || END_PAGE_K < pageId || length < 0 || 2 * 1024 < length) {
                throw java.lang.IllegalArgumentException("pageId=" + pageId + " or length=" + length + " err.")
            }
            return saveDiskDataCmd(pageId, length)
        }

        fun getDeviceSN(): ByteArray = getDiskDataCmd(DEVICE_SN, 0, 14)

        fun getJwTabNumCmd(): ByteArray {
            return getDiskDataCmd(JPM_TAB_NUM_PAGE_ID, 0, 2)
        }

        /**
         * length counts 16-bit entries, so the byte length requested is twice it: 100 entries ask
         * for 200 bytes.
         */
        fun getJwTabCmd(length: Int): ByteArray {
            return getDiskDataCmd(JPM_TAB_PAGE_ID, 0, 2 * length)
        }

        /**
         * Allows lengths up to 200 * 256 + 1 = 51201, which is more than a short holds.
         * getDiskDataCmd's toShort turns 51201 into -14335, which keeps the same 16-bit pattern
         * 0xC801.
         */
        fun getKDiskDataCmd(pageId: Short, length: Int): ByteArray {
            if (START_PAGE_K > pageId || END_PAGE_K < pageId || length < 0
                    || 200 * 256 + 1 < length) {
                throw IllegalArgumentException("pageId or length err.")
            }
            return getDiskDataCmd(pageId, 0, length)
        }

        /**
         * Passes the page id and length on as given, with no range check.
         */
        fun saveCurveDiskDataCmd(pageId: Short, length: Short): ByteArray {
            return saveDiskDataCmd(pageId, length)
        }

        /**
         * Accepts pages 462..486 and lengths 0..2048, and always reads from offset 0.
         */
        fun getCurveDiskDataCmd(pageId: Short, length: Short): ByteArray {
            if (START_PAGE_CURVE > pageId || END_PAGE_CURVE < pageId || length < 0
                    || 2 * 1024 < length) {
                throw IllegalArgumentException("pageId or length err.")
            }
            return getDiskDataCmd(pageId, 0, length.toInt())
        }

        /**
         * Accepts pages 128..191 and lengths 0..2048.
         */
        fun saveArmUpdateDiskDataCmd(pageId: Short, length: Short): ByteArray {
            if (START_PAGE_ARM_UPDATE_PACKAGE > pageId || END_PAGE_ARM_UPDATE_PACKAGE < pageId
                    || length < 0 || 2 * 1024 < length) {
                throw IllegalArgumentException("pageId or length err.")
            }
            return saveDiskDataCmd(pageId, length)
        }

        /**
         * Clears the start..end field of paramCell with clearBit, then ORs in currValue shifted
         * left by start. currValue is not masked, so callers must keep it within end - start + 1
         * bits or it sets bits above end. Example: paramCell 0x00FF with start 4, end 8 and
         * currValue 5 gives 0x000F or 0x50 = 0x005F.
         */
        fun genCell(paramCell: Short, start: Int, end: Int, currValue: Int): Short {
            val paramNew = mBitUtils.clearBit(paramCell, start, end).toInt()
            return (paramNew or (currValue shl start)).toShort()
        }

        /**
         * @param pageId 页号
         * @param offset 偏移
         * @param length 长度
         * @return 读取data的命令
         */

        fun getDiskDataCmd(pageId: Short, offset: Short, length: Int): ByteArray {
            // A read command is the keyword followed by three shorts: page id, offset and length,
            // with length narrowed by toShort.
            return "GetArmParam=".toByteArray() +
                    convertShortArr2ByteArr(shortArrayOf(pageId, offset, length.toShort()));
        }

        /**
         * @param pageId 页号
         * @param length 长度
         * @return 保存data的命令
         */
        private fun saveDiskDataCmd(pageId: Short, length: Short): ByteArray {
            // A write command is the keyword plus the page id and byte length only.
            return "SaveArmParam=".toByteArray() + convertShortArr2ByteArr(shortArrayOf(pageId, length))
        }

        /**
         * @param offset 偏移
         * @param value  值
         * @return 设置探测器参数的命令
         */
        private fun saveDetectorDiskDataCmd(offset: Short, value: Short): ByteArray {
            // A detector command is the keyword plus the register offset and its full 16-bit
            // value.
            return "SetParamDetect=".toByteArray() + convertShortArr2ByteArr(shortArrayOf(offset, value))
        }
    }
}
