/*
 * Lists the numeric right identifiers that AccessDefinitionRepository sends as @AppRightId, and
 * maps a stored number back to its constant.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

public enum AccessCode {
    KKontrahenci(3),
    KMagazyny(6),
    KTrasowki(11),
    KRozrachunki(22),
    KAccFaktury(24),
    KAccParagony(25),
    KAccMagWZ(26),
    KAccMagSU(27),
    KAccZamOdb(28),
    KAccZamDost(29),
    KAccFinKP(30),
    KAccFinKW(31),
    KAccZamZewnetrz(32),
    KSurvey(34),
    KAccMagMW(35),
    KAccOffer(36),
    KAccMagRW(38),
    KAccMagPW(39),
    KAccMagPZ(42),
    KAccMagREM(40),
    KKontrahenciDaneHandlowe(41),

    KKontrahenciPoleDodatkowe1(101),
    KKontrahenciPoleDodatkowe2(102),
    KKontrahenciPoleDodatkowe3(103),
    KKontrahenciPoleDodatkowe4(104),
    KKontrahenciPoleDodatkowe5(105),
    KKontrahenciPoleDodatkowe6(106),
    KKontrahenciPoleDodatkowe7(107),
    KKontrahenciPoleDodatkowe8(108),
    KKontrahenciPoleDodatkowe9(109),
    KKontrahenciPoleDodatkowe10(110);


    private int _value;

    private AccessCode(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Scans the constants in declaration order and stops once the result is no longer
     * KKontrahenci. Because the search starts from KKontrahenci, any unknown number also yields
     * KKontrahenci. Example: getType(24) gives KAccFaktury, and getType(999) gives KKontrahenci.
     */
    public static AccessCode getType(int value) {
        AccessCode accessCode = KKontrahenci;
        for (int i = 0, length = AccessCode.values().length; i < length &&
                accessCode == KKontrahenci; i++) {
            if (AccessCode.values()[i].getValue() == value) {
                accessCode = AccessCode.values()[i];
            }
        }
        return accessCode;
    }
}
