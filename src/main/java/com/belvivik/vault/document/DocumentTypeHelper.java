/*
 * Maps file extensions and file names to the local DocumentType enum, then derives from that enum
 * a coarser server category, a default extension, a readable description and whether an embedded
 * viewer is available. Most paths start at getDocumentTypeByExtension, which keeps only the text
 * after the last period and lowercases it before matching. The extension-based and Document-based
 * entry points all delegate to it and pass its result to one of the per-type switches. Every
 * switch ends in a fallback (Unknown, UNKNOWN, false or an empty string) for any type it does not
 * list. Two isSystemFile overloads separately flag dot-prefixed or hidden files, and no state is
 * kept, since every method is static.
 */
package com.belvivik.vault.document;

import com.belvivik.common.util.StringUtil;

import java.io.File;

/**
 * Document Type Helper
 */
public class DocumentTypeHelper {


    /**
     * Has Embedded Viewer
     * @param documentType Document Type
     * @return Boolean
     */
    public static Boolean hasEmbeddedViewer(DocumentType documentType) {

        // Switching on a null documentType throws NullPointerException before any case is tested,
        // so callers must pass a non-null value; Unknown and every unlisted type fall through to
        // the false result.
        switch(documentType) {
            // Documents, still images and text formats that get an embedded viewer.
            case PDF:       // PDF Document
            case GIF:       // GIF Image
            case BMP:       // Bitmap Image
            case JPEG:      // JPEG Image
            case PNG:	    // PNG Image
            case TIFF:      // TIFF Image
            case RTF:       // RTF Document
            case HTML:      // HTML Document
            case Text:      // Plain Text
            case Markdown:  // Markdown Text Document
                    return true;
            // Audio and video formats form a separate group that also returns true; EPS, SVG,
            // Word, MPG and WMV appear in neither group and therefore return false.
            case AVI:       // AVI Video
            case MPEG:      // MPEG Video
            case MP3:       // MP3 Audio
            case OGG:       // Ogg Audio
                    return true;
        }

        // Reached for every unlisted type, including the Unknown produced by an unrecognised
        // extension.
        return false;
    }

    /**
     * Chains extension parsing into the server mapping and accepts a bare extension or a file
     * name: "Scan.JPG" becomes JPEG and then IMAGE, while an empty string becomes Unknown and then
     * UNKNOWN.
     */
    public static com.belvivik.vaultcommon.enumeration.DocumentType getServerDocumentTypeByExtension(String extension) {
        return getServerDocumentType(getDocumentTypeByExtension(extension));
    }

    /**
     * Same chain as above, returned as the server constant's toString(); every branch of the
     * server switch yields a constant, so toString is never called on null.
     */
    public static String getServerDocumentTypeNameByExtension(String extension) {
        return getServerDocumentType(getDocumentTypeByExtension(extension)).toString();
    }

    /**
     * Returns the local constant's toString(), so an unrecognised or empty extension gives the
     * string form of Unknown rather than null.
     */
    public static String getDocumentTypeNameByExtension(String extension) {
        return getDocumentTypeByExtension(extension).toString();
    }

    /**
     * Get Server Document Type
     * @param documentType Document Type
     * @return Server Document Type
     */
    public static com.belvivik.vaultcommon.enumeration.DocumentType getServerDocumentType(DocumentType documentType) {

        // Collapses the fine-grained local types into broad server categories. Unknown, DVI, DMG,
        // ISO and IMG have no case here and end at UNKNOWN.
        switch (documentType) {

            case PDF:   return com.belvivik.vaultcommon.enumeration.DocumentType.PDF;

            // Raster, vector, icon, camera-raw and cursor formats all report IMAGE; each case
            // returns directly, so their order does not matter.
            case GIF:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case BMP:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case JPEG:  return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case PNG:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case TIFF:  return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case EPS:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case SVG:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case ICO:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case RAW:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case PICT:  return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case SGI:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;
            case CUR:   return com.belvivik.vaultcommon.enumeration.DocumentType.IMAGE;

            // RTF falls through to Word, so rich text is reported as WORD rather than TEXT.
            case RTF:
            case Word:  return com.belvivik.vaultcommon.enumeration.DocumentType.WORD;

            // Plain text, markup and every source-code or script type reach TEXT by fall-through.
            case Text:
            case Markdown:
            case Tex:
            case PostScript:
            case Java:
            case JavaScript:
            case C:
            case CHeader:
            case CPP:
            case CSharp:
            case BatchScript:
            case PythonScript:
            case PerlScript:
            case ShellScript:   return com.belvivik.vaultcommon.enumeration.DocumentType.TEXT;

            // HTML shares the XML category with XML and XAML.
            case HTML:
            case XML:
            case XAML:          return com.belvivik.vaultcommon.enumeration.DocumentType.XML;

            // Every video type maps to VIDEO, including MPG and WMV, which have no embedded
            // viewer.
            case AVI:
            case MPEG:
            case MPG:
            case WMV:   return com.belvivik.vaultcommon.enumeration.DocumentType.VIDEO;

            case MP3:
            case OGG:
            case AAC:
            case WMA:
            case WAV:   return com.belvivik.vaultcommon.enumeration.DocumentType.AUDIO;

            // PowerPoint and Excel each map to a category of their own.
            case PowerPoint:    return com.belvivik.vaultcommon.enumeration.DocumentType.PRESENTATION;

            case Excel:    return com.belvivik.vaultcommon.enumeration.DocumentType.SPREADSHEET;

            // JAR is counted as an archive here, not as an executable.
            case ZIP:
            case SevenZip:
            case RAR:
            case TAR:
            case GZIP:
            case BZ2:
            case JAR:   return com.belvivik.vaultcommon.enumeration.DocumentType.ARCHIVE;

            case Access:     return com.belvivik.vaultcommon.enumeration.DocumentType.DATABASE;

            // Mailbox files and single mail messages both count as MAIL.
            case Outlook:
            case Entourage:
            case MSG:   return com.belvivik.vaultcommon.enumeration.DocumentType.MAIL;

            case OneNote:   return com.belvivik.vaultcommon.enumeration.DocumentType.NOTE;

            // Project and Visio share the PROJECT category.
            case Project:
            case Visio:     return com.belvivik.vaultcommon.enumeration.DocumentType.PROJECT;

            case Publisher: return com.belvivik.vaultcommon.enumeration.DocumentType.PUBLISH;

            // Design and media-authoring formats share the MULTIMEDIA category.
            case AfterEffects:
            case Audition:
            case Dreamweaver:
            case Fireworks:
            case Flash:
            case Illustrator:
            case LightRoom:
            case Photoshop: return com.belvivik.vaultcommon.enumeration.DocumentType.MULTIMEDIA;

            case Executable:
            case SharedLibrary: return com.belvivik.vaultcommon.enumeration.DocumentType.EXECUTABLE;
        }

        // Fallback for any type without a case above, including Unknown.
        return com.belvivik.vaultcommon.enumeration.DocumentType.UNKNOWN;
    }

    /**
     * Get Document Type
     * @param document Document
     * @return DocumentType
     */
    public static DocumentType getDocumentType(Document document) {
        // Relies on the document's own extension. A null document throws NullPointerException at
        // getExtension, while a null or empty extension yields Unknown.
        return getDocumentTypeByExtension(document.getExtension());
    } // getDocumentType

    /**
     * Get Document Type
     * @param extension Extension
     * @return DocumentType
     */
    public static DocumentType getDocumentType(String extension) {
        // Delegates unchanged, so this overload and getDocumentTypeByExtension always agree.
        return getDocumentTypeByExtension(extension);
    } // getDocumentType

    /**
     * Get Document Type
     * @param documentTypeExtension Document Type Extension
     * @return Document Type
     */
    public static DocumentType getDocumentTypeByExtension(String documentTypeExtension) {

        // Null or empty input short-circuits to Unknown before any string method runs, so
        // lastIndexOf below never sees null.
        if (StringUtil.isNullOrEmpty(documentTypeExtension)) return DocumentType.Unknown;

        String extension = documentTypeExtension;

        // Only a period after the first character counts as a separator. In "report.Final.PDF" the
        // last period is at index 12, which yields "PDF". ".pdf" has its period at index 0, so the
        // whole string is kept and later matches no case. A name with no period, such as "pdf",
        // gives -1 and is used as is.
        int last_period_position = documentTypeExtension.lastIndexOf('.');
        if (last_period_position > 0) extension = documentTypeExtension.substring(last_period_position + 1);

        // Catches names ending in a period, such as "draft.", whose text after the last period is
        // empty.
        if (StringUtil.isNullOrEmpty(extension)) return DocumentType.Unknown;

        // Matching ignores case because the extension is lowercased first, so "PDF" and "pdf" both
        // reach the pdf case; every case label must be lower case to be reachable. Compound
        // extensions are never seen whole: for "backup.tar.gz" only "gz" is matched, which gives
        // GZIP.
        switch (extension.toLowerCase()) {

            case "doc":
            case "dot":
            case "docx":
            case "dotx":
            case "docm":
            case "dotm":
                return DocumentType.Word;

            // Comma-separated values are classed as Excel along with the spreadsheet formats.
            case "xl":
            case "xlw":
            case "xls":
            case "xlsb":
            case "xlsx":
            case "xlsm":
            case "xla":
            case "xlam":
            case "xlm":
            case "csv":
                return DocumentType.Excel;

            case "ppt":
            case "pptx":
            case "pptm":
            case "pot":
            case "potx":
            case "potm":
            case "pps":
            case "ppsx":
            case "ppsm":
            case "pa":
            case "sldx":
            case "sldm":
                return DocumentType.PowerPoint;

            // Visio drawing, stencil and template extensions all map to Visio.
            case "vsd":
            case "vdx":
            case "vsx":
            case "vtx":
            case "vsdx":
            case "vsdm":
            case "vss":
            case "vst":
            case "vssx":
            case "vssm":
            case "vstx":
            case "vstm":
                return DocumentType.Visio;


            // Single-extension text and script types; both sh and bash give ShellScript.
            case "txt":     return DocumentType.Text;
            case "md":      return DocumentType.Markdown;
            case "rtf":     return DocumentType.RTF;
            case "bat":     return DocumentType.BatchScript;
            case "py":      return DocumentType.PythonScript;
            case "pl":      return DocumentType.PerlScript;
            case "sh":
            case "bash":    return DocumentType.ShellScript;
            case "js":      return DocumentType.JavaScript;
            case "tex":     return DocumentType.Tex;
            case "ps":      return DocumentType.PostScript;
            case "dvi":     return DocumentType.DVI;

            // fpdf is accepted as well as pdf.
            case "pdf":
            case "fpdf":
                return DocumentType.PDF;

            case "tif":
            case "tiff":
                return DocumentType.TIFF;

            case "png":     return DocumentType.PNG;
            // Several JPEG-family extensions, including jp2, collapse to the single JPEG type,
            // whose default extension is "jpg".
            case "jpeg":
            case "jpg":
            case "jp2":
            case "jif":
            case "jng":     return DocumentType.JPEG;
            case "gif":     return DocumentType.GIF;
            case "bmp":     return DocumentType.BMP;
            case "eps":     return DocumentType.EPS;
            case "svg":     return DocumentType.SVG;
            case "ico":     return DocumentType.ICO;
            // Camera raw extensions from many vendors all map to the single RAW type.
            case "raw":
            case "k25":
            case "kdc":
            case "dcr":
            case "pxn":
            case "erf":
            case "srf":
            case "raf":
            case "sr2":
            case "fff":
            case "mos":
            case "dc2":
            case "crw":
            case "dng":
            case "bay":
            case "cs1":
            case "bmq":
            case "pef":
            case "mdc":
            case "rdc":
            case "hdr":
            case "cr2":
            case "mrw":
            case "nef":
            case "orf":
            case "arw":
            case "3fr":
            case "cine":
            case "ia":
            case "kc2":
            case "mef":
            case "nrw":
            case "qtk":
            case "rw2":
            case "sti":
            case "drf":
            case "dsc":
            case "ptx":
            case "cap":
            case "iiq":
            case "rwz": return DocumentType.RAW;
            // pict, pct and pic all give PICT.
            case "pict":
            case "pct":
            case "pic":     return DocumentType.PICT;
            case "sgi":     return DocumentType.SGI;
            case "cur":     return DocumentType.CUR;


            // Container formats such as mov, mp4 and 3gp are grouped under MPEG, while mpg has its
            // own MPG type.
            case "m4v":
            case "m2v":
            case "mpeg":
            case "mov":
            case "mp4":
            case "3gp":
            case "3g2":     return DocumentType.MPEG;
            case "mpg":     return DocumentType.MPG;
            case "wmv":     return DocumentType.WMV;
            case "avi":     return DocumentType.AVI;

            case "mp3":     return DocumentType.MP3;
            case "ogg":     return DocumentType.OGG;
            // m4a is treated as AAC audio.
            case "m4a":
            case "aac":     return DocumentType.AAC;
            case "wav":     return DocumentType.WAV;
            case "wma":     return DocumentType.WMA;


            case "xml":     return DocumentType.XML;
            case "xaml":    return DocumentType.XAML;
            // htm, html and xhtml all map to HTML.
            case "htm":
            case "html":
            case "xhtml":   return DocumentType.HTML;


            case "zip":     return DocumentType.ZIP;
            case "tar":     return DocumentType.TAR;
            case "7z":      return DocumentType.SevenZip;
            case "rar":     return DocumentType.RAR;
            case "gz":      return DocumentType.GZIP;
            case "bz2":     return DocumentType.BZ2;
            case "jar":     return DocumentType.JAR;
            // exe and dll map to Executable and SharedLibrary, which the server mapping groups as
            // EXECUTABLE; dmg, iso and img have local types but no server category.
            case "exe":     return DocumentType.Executable;
            case "dll":     return DocumentType.SharedLibrary;
            case "dmg":     return DocumentType.DMG;
            case "iso":     return DocumentType.ISO;
            case "img":     return DocumentType.IMG;


            // Java
            case "java":    return DocumentType.Java;

            // C
            case "c":       return DocumentType.C;
            case "cpp":     return DocumentType.CPP;
            case "h":       return DocumentType.CHeader;
            case "cs":      return DocumentType.CSharp;

             // Access
            case "accdb":
            // Current and older Access database, add-in and template extensions all map to Access.
            case "accda":
            case "accdc":
            case "accdt":
            case "accdu":
            case "mdb":
            case "mda":
            case "mdt":     return DocumentType.Access;

            // Outlook
            case "pst":     return DocumentType.Outlook;
            case "rge":     return DocumentType.Entourage;
            case "msg":     return DocumentType.MSG;

            // OneNote
            case "one":
            case "onepkg":  return DocumentType.OneNote;

            // Project
            case "mpd":
            case "mpt":
            case "mpp":     return DocumentType.Project;

            // Publisher
            case "pub":
            case "puz":     return DocumentType.Publisher;

            // Adobe
            case "aep":     return DocumentType.AfterEffects;
            case "sesx":    return DocumentType.Audition;
            case "dwt":     return DocumentType.Dreamweaver;
            case "fw.png":  return DocumentType.Fireworks;
            case "swf":     return DocumentType.Flash;
            case "ai":      return DocumentType.Illustrator;
            case "lrcat":   return DocumentType.LightRoom;
            case "psd":     return DocumentType.Photoshop;
        }

        // Any extension without a case ends here, including one that still starts with a period.
        return DocumentType.Unknown;
    }

    /**
     * Get Default Document Type Extension
     * @param documentType Document Type
     * @return Extension (no '.')
     */
    public static String getDefaultExtension(DocumentType documentType) {

        // Gives one canonical extension per type, without the leading period, for building file
        // names. Several extensions share a type, so the result need not match the parsed input:
        // "jpeg" parses to JPEG, whose default is "jpg". A null type throws NullPointerException
        // from the switch.
        switch (documentType) {
            case PDF:       return "pdf";
            case GIF:       return "gif";
            case BMP:       return "bmp";
            case JPEG:      return "jpg";
            case PNG:	    return "png";
            case TIFF:      return "tif";
            case RTF:       return "rtf";
            case HTML:      return "html";
            case Text:      return "txt";
            case Markdown:  return "md";
            case AVI:   	return "avi";
            case MPEG:   	return "mpeg";
            case MP3:   	return "mp3";
            case OGG:   	return "ogg";
            case Word:      return "docx";
            case PowerPoint:return "pptx";
            case Excel:     return "xlsx";
            case Tex:       return "tex";
            case PostScript:return "ps";
            case Java:      return "java";
            case JavaScript:return "js";
            case C:         return "c";
            case CHeader:   return "h";
            case CPP:       return "cpp";
            case CSharp:    return "cs";
            case BatchScript: return "bat";
            case PythonScript: return "py";
            case PerlScript: return "pl";
            case ShellScript: return "sh";
            case ZIP:   	return "zip";
            case SevenZip:  return "7z";
            case RAR:   	return "rar";
            case TAR:       return "tar";
            case GZIP:   	return "gzip";
            case BZ2:       return "bz2";
            case JAR:       return "jar";
            case DMG:       return "dmg";
            case MPG:       return "mpg";
            case WMV:       return "wmv";
            case EPS:       return "eps";
            case SVG:       return "svg";
            case ICO:       return "ico";
            case XML:       return "xml";
            case XAML:      return "xaml";
            case AAC:       return "aac";
            case WMA:       return "wma";
            case WAV:       return "wav";
            case SGI:       return "sgi";
            case CUR:       return "cur";
            case PICT:      return "pict";
            case DVI:       return "dvi";
            case IMG:       return "img";
            case ISO:       return "iso";
            case RAW:       return "raw";

            // Office
            case Access:        return "accdb";
            case Outlook:       return "pst";
            case Entourage:     return "rge";
            case MSG:           return "msg";
            case OneNote:       return "one";
            case Project:       return "mpp";
            case Visio:         return "vsd";
            case Publisher:     return "pub";

            // Adobe
            case AfterEffects:  return "aep";
            case Audition:      return "sesx";
            case Dreamweaver:   return "dwt";
            case Fireworks:     return "fw.png";
            case Flash:         return "swf";
            case Illustrator:   return "ai";
            case LightRoom:     return "lrcat";
            case Photoshop:     return "psd";

            // Windows Executable
            case Executable:   	return "exe";
            case SharedLibrary:	return "dll";
        }

        // Unknown and any type without a case return the empty string rather than null, so callers
        // should test for emptiness before appending it after a period.
        return "";
    }

    /**
     * Get Document Type Description
     * @param extension Extension or file name
     * @return Description
     */
    public static String getDocumentTypeDescription(String extension) {
        // Accepts a bare extension or a full file name, since parsing keeps only the text after
        // the last period; "notes.md" resolves to Markdown and returns "Markdown Text".
        return getDocumentTypeDescription(getDocumentTypeByExtension(extension));
    }

    /**
     * Get Document Type Description
     * @param documentType Document Type
     * @return Description
     */
    public static String getDocumentTypeDescription(DocumentType documentType) {

        // Maps each type to display text; a null type throws NullPointerException from the switch.
        switch (documentType) {

            case PDF:       return "Portable Document Format (PDF)";
            case GIF:   	return "GIF Image";
            case JPEG:   	return "JPEG Image";
            case PNG:	    return "PNG Image";
            case TIFF:   	return "TIFF Image";
            case RTF:   	return "Rich Text Format (RTF)";
            case HTML:   	return "Hypertext Markup Language (HTML)";
            case Text:   	return "Plain Text";
            case Markdown:  return "Markdown Text";
            case AVI:   	return "AVI Video";
            case MPEG:   	return "MPEG Video";
            case MP3:       return "MPEG-3 Audio";
            case OGG:       return "Ogg Audio";
            case Word:      return "Word Document";
            case PowerPoint:return "PowerPoint Slides";
            case Excel: 	return "Excel Document";
            case Tex:       return "Tetex Document";
            case PostScript:return "PostScript";
            case Java:      return "Java Source Code";
            case JavaScript:return "JavaScript";
            case C:         return "C Source Code";
            case CHeader:   return "Header File";
            case CPP:       return "C++ Source Code";
            case CSharp:    return "C# Source Code";
            case BatchScript:   return "Batch Script";
            case PythonScript:  return "Python Script";
            case PerlScript:    return "Perl Script";
            case ShellScript:   return "Shell Script";
            case ZIP:   	return "ZIP Archive";
            case SevenZip:  return "7zip Archive";
            case RAR:   	return "RAR Archive";
            case TAR:       return "TAR Archive";
            case GZIP:   	return "GNU Zip Archive";
            case BZ2:       return "Bzip2 Archive";
            case JAR:       return "JAR Archive";
            case AAC:       return "Advanced Audio Encoding";
            case WMA:       return "Windows Media Audio";
            case WAV:       return "Waveform Audio";
            case EPS:       return "Encapsulated PostScript";
            case SVG:       return "SVG Image";
            case ICO:       return "Icon Image";
            case RAW:       return "RAW Camera Format";
            case PICT:      return "Macintosh PICT Format";
            case SGI:       return "Silicon Graphics Image Format";
            case CUR:       return "Microsoft Windows Cursor";
            case MPG:       return "MPG Video";
            case WMV:       return "Windows Media Video";
            case XML:       return "Extensible Markup Language (XML)";
            case XAML:      return "Extensible Application Markup Language (XAML)";

            // Office Document Types
            case Access:        return "Access 2007";
            case Outlook:       return "MSFT Outlook PST";
            case Entourage:     return "MSFT Entourage RGE";
            case MSG:           return "Outlook Mail Message";
            case OneNote:       return "MSFT OneNote";
            case Project:       return "MSFT Project";
            case Visio:         return "MSFT Visio";
            case Publisher:     return "MSFT Publisher";

            // Adobe Document Types
            case AfterEffects:  return "Adobe After Effects";
            case Audition:      return "Adobe Audition";
            case Dreamweaver:   return "Adobe Dreamweaver";
            case Fireworks:     return "Adobe Fireworks";
            case Flash:         return "Adobe Flash";
            case Illustrator:   return "Adobe Illustrator";
            case LightRoom:     return "Adobe Lightroom";
            case Photoshop:     return "Adobe Photoshop";

            // Windows Executable Document Types
            case Executable:   	return "Executable";
            case SharedLibrary:	return "Dynamic-Link Library (DLL)";

            case DMG:           return "DMG Disc Image";
            case DVI:           return "DVI Document";
            case IMG:           return "Raw Disk Image";
            case ISO:           return "ISO Disc Image";
        }

        // Unknown and any unlisted type get an empty description. Each call creates a new String
        // instance, so compare results with equals or isEmpty rather than ==.
        return new String("");
    }

    /**
     * Is System File
     * @param file File
     * @return True if System File
     */
    public static boolean isSystemFile(File file) {

        // A null file is reported as not a system file rather than raising an error.
        if (file == null) return false;

        // A leading period marks the file as a system file by its name alone, without touching the
        // file system, so this also holds for paths that do not exist.
        if (file.getName().startsWith(".")) return true;

        // exists is checked first, so hidden status is consulted only for files that are present;
        // a missing file without a leading period returns false.
        if (file.exists() && file.isHidden()) return true;

        return false;
    } // isSystemFile

    /**
     * Is System File
     * @param archiveFilePath Archive File Path
     * @return True if System File
     */
    public static boolean isSystemFile(String archiveFilePath) {

        // Null or empty paths return false, which also keeps them from reaching
        // StringUtil.basename.
        if (StringUtil.isNullOrEmpty(archiveFilePath)) return false;

        // Compares the first character of StringUtil.basename's result with a period, matching the
        // name check in the File overload.
        if (StringUtil.basename(archiveFilePath).substring(0, 1).equals(".")) return true;

        // Then falls back to the file system: a path that exists and is hidden counts as a system
        // file, and any other path returns false.
        File file = new File(archiveFilePath);

        if (file.exists() && file.isHidden()) return true;

        return false;
    } // isSystemFile
}
