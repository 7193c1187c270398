/*
 * Scanner screen: a plain subclass of the barcode library's CaptureActivity, named by
 * BaseSetupActivity.
 */
package org.melriria.game.ui.base;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QRCodeCaptureActivity extends CaptureActivity {
}
