/*
 * Holds the twelve raw 16-bit register words alongside the decoded bit fields as plain Ints.
 * Setting a field does not change its raw word, and setting a word does not change its fields. The
 * two agree only right after DetectorRegisterParser fills both.
 */
package com.selvino.mobileir.mobileirparts.engine.model

/**
 * The detector registers 0x10..0x1B as the parameter line carries them (words 32..43), with the
 * bit fields that the expert screen edits.
 */
class DetectorRegister {
    var regAddr10h: Short = 0
    var regAddr11h: Short = 0
    var regAddr12h: Short = 0
    var regAddr13h: Short = 0
    var regAddr14h: Short = 0
    var regAddr15h: Short = 0
    var regAddr16h: Short = 0
    var regAddr17h: Short = 0
    var regAddr18h: Short = 0
    var regAddr19h: Short = 0
    var regAddr1Ah: Short = 0
    var regAddr1Bh: Short = 0

    // 10h
    var sramSel = 0
    var gain = 0
    var upCol = 0
    var upRow = 0
    var sizeA = 0
    var sizeB = 0
    // 15h
    var pwctlAdc = 0
    var pwctlCol = 0
    var pwctl = 0
    // 16h
    var vdacTrm = 0
    var resSel = 0
    // 17h
    var vGfid = 0
    var idac = 0
    // 18h
    var aoutSel = 0
    var idacVbias = 0
    // 19h
    var refSel = 0
    // 1Ah
    var rvSel = 0
    // 1Bh
    var pComp = 0

    override fun toString(): String {
        // Prints each raw word as four hex digits and leaves the decoded fields out.
        return "reg10h=" + hex(regAddr10h) + " reg11h=" + hex(regAddr11h) + " reg12h=" + hex(regAddr12h) +
                " reg13h=" + hex(regAddr13h) + " reg14h=" + hex(regAddr14h) + " reg15h=" + hex(regAddr15h) +
                " reg16h=" + hex(regAddr16h) + " reg17h=" + hex(regAddr17h) + " reg18h=" + hex(regAddr18h) +
                " reg19h=" + hex(regAddr19h) + " reg1Ah=" + hex(regAddr1Ah) + " reg1Bh=" + hex(regAddr1Bh)
    }

    /**
     * Masking with 0xFFFF first stops a negative Short from printing sign-extended: -1 becomes
     * FFFF, not FFFFFFFF.
     */
    private fun hex(v: Short) = String.format("%04X", v.toInt() and 0xFFFF)
}
