/*
 * Text kind of status ad; the text itself is the content StatusAdInfo parcels and restores.
 */
package app.core.ads;

/** A text ad: its text. */
public class TextAdInfo extends StatusAdInfo {
    public final String text;

    public TextAdInfo(String id, Advertiser advertiser, String text) {
        super(id, advertiser);
        this.text = text;
    }

    @Override
    protected String getContent() {
        return text;
    }
}
