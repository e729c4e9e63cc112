package com.garneren.lib.log.formatter.message.xml;

import com.garneren.lib.log.formatter.Formatter;

/** Pretty-prints an XML text. */
public interface XmlFormatter extends Formatter<String> {
}
