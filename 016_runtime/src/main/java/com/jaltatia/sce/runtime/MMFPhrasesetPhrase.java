package com.jaltatia.sce.runtime;

/**
 * A phrase of a phraseset held in an MMF file; on an MPS platform it is played as
 * builtin:&lt;MMF file&gt;/&lt;phrase&gt;.
 */
public class MMFPhrasesetPhrase extends Phrase
{
    private String parentMMFFilename;

    public MMFPhrasesetPhrase(String parentMMFFilename)
    {
        this.parentMMFFilename = parentMMFFilename;
        // The type is fixed to MMF at construction, so every such phrase is tied to its parent MMF
        // file.
        setType(Type.MMF);
    }

    public String getParentMMFFilename()
    {
        return parentMMFFilename;
    }
}
