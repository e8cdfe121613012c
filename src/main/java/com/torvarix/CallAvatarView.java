/*
 * Builds a centered vertical avatar column from a layout resource and exposes its photo container,
 * photo button and icon to callers. Horizontal padding, overlap and elevation sizes are read from
 * dimension resources once in the constructor, and getPhotoSizeForCount picks a photo size by the
 * number of call participants.
 */
package com.torvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CallAvatarView extends LinearLayout {
    public int elevationPixels;
    public int overlapPixels;
    public FrameLayout contactPhotoLayout;
    public ImageView contactIcon;
    public ThumbnailButton contactPhoto;

    public CallAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below search this view's own subtree.
        LinearLayout.inflate(this.getContext(), R.layout.call_avatar_view, this);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        int dimensionPixelSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.call_avatar_view_padding);
        this.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
        this.contactPhotoLayout = (FrameLayout)this.findViewById(R.id.contact_photo_layout);
        this.contactPhoto = (ThumbnailButton)this.findViewById(R.id.contact_photo);
        this.contactIcon = (ImageView)this.findViewById(R.id.contact_icon);
        this.overlapPixels = this.getResources().getDimensionPixelSize(R.dimen.call_avatar_view_overlap);
        this.elevationPixels = this.getResources().getDimensionPixelSize(R.dimen.call_avatar_view_elevation);
    }

    /**
     * Only counts of exactly 2 or 3 get their own size; any other count, such as 0, 1 or 4, falls
     * through to the default photo size.
     */
    public int getPhotoSizeForCount(int mParticipantCount) {
        switch (mParticipantCount) {
            case 2: {
                return this.getResources().getDimensionPixelSize(R.dimen.call_avatar_view_photo_with_two_participants);
            }
            case 3: {
                return this.getResources().getDimensionPixelSize(R.dimen.call_avatar_view_photo_with_three_participants);
            }
        }
        return this.getResources().getDimensionPixelSize(R.dimen.call_avatar_view_photo);
    }

    public ImageView getContactIcon() {
        return this.contactIcon;
    }

    public ThumbnailButton getContactPhoto() {
        return this.contactPhoto;
    }

    public FrameLayout getContactPhotoLayout() {
        return this.contactPhotoLayout;
    }
}
