/*
 * Copies twelve raw register words into a new DetectorRegister, then extracts each editable bit
 * field from its word with BitUtils.parseBit. The words of 11h to 14h are kept raw, and no fields
 * are decoded from them.
 */
package com.selvino.mobileir.mobileirparts.engine

import com.selvino.mobileir.mobileirparts.engine.model.DetectorRegister
import com.selvino.mobileir.mobileirparts.utils.BitUtils

/**
 * Decodes the 12 register words of the parameter line (registers 0x10..0x1B in order) into a new
 * DetectorRegister; the bit positions are those UsbIrDeviceCommand writes.
 */
class DetectorRegisterParser {

    private val bitUtils = BitUtils()

    /**
     * regData needs at least 12 entries: a shorter array throws ArrayIndexOutOfBoundsException,
     * and any entries after the twelfth are ignored.
     */
    fun parse(regData: ShortArray): DetectorRegister {
        val reg = DetectorRegister()
        reg.regAddr10h = regData[0]
        reg.regAddr11h = regData[1]
        reg.regAddr12h = regData[2]
        reg.regAddr13h = regData[3]
        reg.regAddr14h = regData[4]
        reg.regAddr15h = regData[5]
        reg.regAddr16h = regData[6]
        reg.regAddr17h = regData[7]
        reg.regAddr18h = regData[8]
        reg.regAddr19h = regData[9]
        reg.regAddr1Ah = regData[10]
        reg.regAddr1Bh = regData[11]

        // Each call gives the lowest and highest bit of a field, and a one-bit field repeats the
        // same position. gain covers bits 4 to 6, a three-bit field of 0 to 7.
        reg.sramSel = bitUtils.parseBit(reg.regAddr10h, 7, 7)
        reg.gain = bitUtils.parseBit(reg.regAddr10h, 4, 6)
        reg.upCol = bitUtils.parseBit(reg.regAddr10h, 3, 3)
        reg.upRow = bitUtils.parseBit(reg.regAddr10h, 2, 2)
        reg.sizeA = bitUtils.parseBit(reg.regAddr10h, 1, 1)
        reg.sizeB = bitUtils.parseBit(reg.regAddr10h, 0, 0)
        // 15h packs three two-bit fields side by side, each ranging from 0 to 3.
        reg.pwctlAdc = bitUtils.parseBit(reg.regAddr15h, 4, 5)
        reg.pwctlCol = bitUtils.parseBit(reg.regAddr15h, 2, 3)
        reg.pwctl = bitUtils.parseBit(reg.regAddr15h, 0, 1)
        // 16h and 17h each hold two four-bit fields, the upper and the lower nibble, each ranging
        // from 0 to 15.
        reg.vdacTrm = bitUtils.parseBit(reg.regAddr16h, 4, 7)
        reg.resSel = bitUtils.parseBit(reg.regAddr16h, 0, 3)
        reg.vGfid = bitUtils.parseBit(reg.regAddr17h, 4, 7)
        reg.idac = bitUtils.parseBit(reg.regAddr17h, 0, 3)
        // In 18h only bit 7 and bits 0 and 1 are decoded, and bits 2 to 6 are left in the raw
        // word.
        reg.aoutSel = bitUtils.parseBit(reg.regAddr18h, 7, 7)
        reg.idacVbias = bitUtils.parseBit(reg.regAddr18h, 0, 1)
        reg.refSel = bitUtils.parseBit(reg.regAddr19h, 3, 3)
        reg.rvSel = bitUtils.parseBit(reg.regAddr1Ah, 4, 5)
        reg.pComp = bitUtils.parseBit(reg.regAddr1Bh, 4, 5)
        return reg
    }
}
