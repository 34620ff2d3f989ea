package com.synera.android.models.banks;

/**
 * Bank details fetch result. BankFormActivity declares a field of this type but never fills or
 * reads it, so no JSON keys are mapped.
 */
public class FetchBankDetails {
}
