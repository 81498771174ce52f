/*
 * Keeps only the code id and express size; the other builder setters ignore their arguments, which
 * the CSJ SDK's AdSlot keeps for the request.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK's ad request (see TTAdSdk). */
public class AdSlot {
    final String codeId;
    final float expressWidthDp;
    final float expressHeightDp;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        expressWidthDp = builder.expressWidthDp;
        expressHeightDp = builder.expressHeightDp;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;
        private float expressWidthDp = 320;
        private float expressHeightDp = 50;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            expressWidthDp = widthDp;
            expressHeightDp = heightDp;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
