/*
 * Holds the logger, context and extractor for code built on RemoteServiceStub, all fixed at
 * construction by AssetPackProviderFactory case 1.
 */
package app.oblanex;

import android.content.Context;

import app.inject.RemoteServiceStub;
import app.logging.Logger;

public final class AssetPackExtractionHandler extends RemoteServiceStub {

    public final Logger logger;
    public final Context context;
    public final AssetPackExtractorImpl extractor;

    public AssetPackExtractionHandler(Context context, AssetPackExtractorImpl assetPackExtractorImpl) {
        // Every instance logs under this fixed tag.
        this.logger = new Logger("AssetPackExtractionService");
        this.context = context;
        this.extractor = assetPackExtractorImpl;
    }
}
