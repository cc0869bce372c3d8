/*
 * A phrase played from Hello.wav, with Hello as its text.
 */
package com.jaltatia.sce.runtime.prompt.phrases;

import com.jaltatia.sce.runtime.Phrase;

public class Hello extends Phrase {
    public Hello() {
        setFileName("Hello.wav");
        setText("Hello");
    }
}
