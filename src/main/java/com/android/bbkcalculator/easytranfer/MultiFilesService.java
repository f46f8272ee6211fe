/*
 * Declares a transfer service that adds nothing to EasyTransferService.
 */
package com.android.bbkcalculator.easytranfer;

import com.vivo.easytransfer.service.EasyTransferService;

public class MultiFilesService extends EasyTransferService {
}
