/*
 * A DTMF grammar kept in Digits.grxml, with a single capture named number.
 */
package com.jaltatia.sce.runtime.prompt.grammars;

import com.jaltatia.sce.runtime.Grammar;

public class Digits extends Grammar {
    public Digits() {
        setFileName("Digits.grxml");
        setMode("dtmf");
        addColName("number");
    }
}
