package com.jaltatia.sce.core;

/**
 * Specialized sub-class of ResourceReference, represents a Language resource reference.
 *
 */
public class LanguageResourceReference extends ResourceReference
{
    private String language;

    /**
     * Default constructor
     */
    public LanguageResourceReference()
    {
        // A reference built this way leaves language null until setLanguage is called. equals then
        // treats a null language as equal only to another null language.
        super();
    }

    /**
     * Constructs a LanguageResourceReference.
     * @param name the name of the resource
     * @param language for which the resource is defined.
     * @param resourceType the type of the resource
     */
    public LanguageResourceReference(final String name, final String language, final String resourceType)
    {
        super(name, resourceType);
        setLanguage(language);
    }

    /**
     * Returns the language associated with this reference.
     * @return the language
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Sets the language associated with this reference.
     * @param language the language name
     */
    public void setLanguage(final String language)
    {
        this.language = language;
    }

    /** 
     * {@inheritDoc}
     */
    public boolean equals(final Object obj)
    {
        // The cast is only reached after super.equals succeeds, so it assumes the superclass
        // rejects objects that are not LanguageResourceReference instances.
        if (super.equals(obj))
        {
            final String otherLanguage = ((LanguageResourceReference) obj).getLanguage();
            return getLanguage() == null ? otherLanguage == null : getLanguage().equals(otherLanguage);
        }
        else
        {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        // The name, language and type are concatenated with no separator, so ("ab","c") and
        // ("a","bc") give the same hash. That still satisfies the hash contract, since equal
        // references produce equal strings.
        final StringBuilder buffer = new StringBuilder(getName());
        buffer.append(getLanguage());
        buffer.append(getType());
        return buffer.toString().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return super.toString().concat(new StringBuilder(" language: ").append(getLanguage()).toString());
    }
}
