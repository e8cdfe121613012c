package com.app.validation;

import app.core.props.AbProps;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/** Checks typed numbers. */
public final class NumberValidator {
    private NumberValidator() {
    }

    /** @return 1 when the number is valid for its country, else 0. */
    public static int validate(AbProps props, String cc, String digits) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // The "+" carries the country, so no region is needed: cc "49" and digits "30123456"
            // are read as "+4930123456".
            return util.isValidNumber(util.parse("+" + cc + digits, null)) ? 1 : 0;
        } catch (NumberParseException e) {
            return 0;
        }
    }
}
