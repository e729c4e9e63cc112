package com.ixlavik.intelligenceportal.model.family.fee.gas;

import java.io.Serializable;

/** Response bean: the fields are the JSON keys its readers ask for. */
public class AccountMes implements Serializable {


}
