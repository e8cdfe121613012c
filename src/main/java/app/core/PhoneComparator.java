package app.core;

import app.core.text.EmptyChecker;

import c.a.f.Utils;

import shared.common.contact.card.model.ContactCard;

import java.util.Comparator;

/** Orders a card's numbers: the given number first, then numbers with an account, then the rest. */
public class PhoneComparator implements Comparator<ContactCard.Phone> {
    private final String phone;

    /**
     * Entries are compared after Utils.digitsOnly, so the number given must already be in that
     * same form.
     */
    public PhoneComparator(String normalizedPhone) {
        this.phone = normalizedPhone;
    }

    @Override
    public int compare(ContactCard.Phone a, ContactCard.Phone b) {
        // Ranks run from 0 to 2, so the difference can never overflow.
        return rank(a) - rank(b);
    }

    private int rank(ContactCard.Phone entry) {
        // 0 for the given number, 1 for a number with an account jid, 2 for one without.
        return Utils.digitsOnly(entry.number).equals(phone) ? 0 : EmptyChecker.isEmpty(entry.jid) ? 2 : 1;
    }
}
