/*
 * A voice grammar kept in YesNo.grxml, with captures answer and number; number also appears in
 * Digits.
 */
package com.jaltatia.sce.runtime.prompt.grammars;

import com.jaltatia.sce.runtime.Grammar;

public class YesNo extends Grammar {
    public YesNo() {
        setFileName("YesNo.grxml");
        setMode("voice");
        addColName("answer");
        addColName("number");
    }
}
