package com.jaltatia.sce.core;

/**
 * Reference to a named project resource of a given resource type (the id of its avResourceType
 * provider). Used as a key when resources are copied, pasted and renamed.
 */
public class ResourceReference
{
    /**
     * Both fields may be null: the default constructor leaves them unset, and equals and hashCode
     * accept null.
     */
    private String name;
    private String type;

    /**
     * Default constructor
     */
    public ResourceReference()
    {
    }

    /**
     * Constructs a ResourceReference.
     * @param name the name of the resource
     * @param resourceType the type of the resource
     */
    public ResourceReference(final String name, final String resourceType)
    {
        this.name = name;
        this.type = resourceType;
    }

    /**
     * Returns the name of the referenced resource.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the resource type id of the referenced resource.
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Only references of the same class are equal, so a LanguageResourceReference never
        // equals a plain reference.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        final ResourceReference other = (ResourceReference) obj;
        return same(name, other.name) && same(type, other.type);
    }

    private static boolean same(final String a, final String b)
    {
        // Two nulls are equal; a null and a non-null value are not.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        // The newline keeps the parts apart: name "ab" with type "c" hashes "ab\nc", name "a" with
        // type "bc" hashes "a\nbc".
        return (String.valueOf(name) + '\n' + String.valueOf(type)).hashCode();
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        return new StringBuilder("name: ").append(name).append(" type: ").append(type).toString();
    }
}
