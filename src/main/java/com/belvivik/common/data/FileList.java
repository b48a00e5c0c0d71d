/*
 * Ordered list of file names with one metadata entry each, kept in two parallel vectors that
 * addFile grows together. Index access checks bounds against each vector separately, and size and
 * toString count files, not body bytes.
 */
package com.belvivik.common.data;

import com.belvivik.common.enumeration.DataObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Iterator;
import java.util.Vector;

public class FileList extends DataObject
    {
    //  File names and their metadata, index aligned
    private Vector<String> files = new Vector<>();
    private Vector<Metadata> metadata = new Vector<>();

    //  Constructors
    public FileList()
        {
        super(DataObjectType.FILE_LIST, null);
        }

    public FileList(String id)
        {
        super(DataObjectType.FILE_LIST, id);
        }

    //  Object methods
    @Override
    public int size()
        {
        return files.size();
        }

    @JsonIgnore
    public Iterator<String> fileIterator()
        {
        return files.iterator();
        }

    @JsonIgnore
    public Iterator<Metadata> metadataIterator()
        {
        return metadata.iterator();
        }

    /**
     * Appends to both vectors in one call so index i of each refers to the same file; returns this
     * for chaining, and a null meta is stored as given and later makes toString fail at that
     * entry.
     */
    @JsonIgnore
    public FileList addFile(String file, Metadata meta)
        {
        files.add(file);
        metadata.add(meta);
        return this;
        }

    /**
     * Out-of-range indexes, negative or at least the count, raise IllegalArgumentException instead
     * of the vector's own index exception.
     */
    @JsonIgnore
    public String getFile(int index)
        {
        if (index < 0 || index >= files.size())
            {
            throw new IllegalArgumentException("Request index out of bound.");
            }
        return files.get(index);
        }

    @JsonIgnore
    public Metadata getMetadata(int index)
        {
        if (index < 0 || index >= metadata.size())
            {
            throw new IllegalArgumentException("Request index out of bound.");
            }
        return metadata.get(index);
        }

    //  Getters/setters
    public Vector<String> getFiles()
        {
        return files;
        }

    /**
     * Replaces the list without resizing metadata; toString indexes metadata up to the files
     * count, so a shorter metadata vector throws there.
     */
    public void setFiles(Vector<String> files)
        {
        this.files = files;
        }

    public Vector<Metadata> getMetadata()
        {
        return this.metadata;
        }

    public void setMetadata(Vector<Metadata> metadata)
        {
        this.metadata = metadata;
        }

    @Override
    public String toString()
        {
        StringBuffer buffer = new StringBuffer();

        buffer.append("File List: ").append(files.size()).append(" entries:\n");

        for (int i = 0; i < files.size(); i += 1)
            {
            buffer.append("File name: ").append(files.get(i)).append("\n");
            buffer.append(metadata.get(i).toString());
            }
        buffer.append("File List End\n");

        return buffer.toString();
        }
    }
