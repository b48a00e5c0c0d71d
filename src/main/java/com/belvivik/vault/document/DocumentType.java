package com.belvivik.vault.document;

public enum DocumentType {
	Unknown,

	// Word
	Word,

	// Excel
	Excel,

	// PowerPoint
	PowerPoint,

	// Access
	Access,

	// Outlook
	Outlook,

	Entourage,

	// OneNote
	OneNote,

	// Project
	Project,

	// Publisher
	Publisher,

	// Visio
	Visio,

	// AfterEffects
	AfterEffects,

	// Audition
	Audition,

	// Dreamweaver
	Dreamweaver,

	// Fireworks
	Fireworks,

	// Flash
	Flash,

	// Illustrator
	Illustrator,

	// LightRoom
	LightRoom,

	// Photoshop
	Photoshop,

	// RTF
	RTF,

	// Text
	Text,
	
	XAML,

	// Markdown
	Markdown,

	// HTML
	HTML,

	// XML
	XML,

	// JavaScript
	JavaScript,
	
	// Java
	Java,

	// C#
	CSharp,
	
	// C
	C,
	
	// C++
	CPP,
	
	CHeader,

	// Batch script
	BatchScript,

	// Shell script
	ShellScript,
	
	// Python
	PythonScript,
	
	// Perl
	PerlScript,

	// PDF
	PDF,

	// PostScript
	PostScript,

	// Tex
	Tex,

	DVI,
	EPS,

	// JPEG
	JPEG,

	// PNG
	PNG,

	// SVG
	SVG,

	// Gif
	GIF,

	// Tiff
	TIFF,

	// Bitmap (Windows)
	BMP,
	ICO,

	RAW,
	PICT,
	SGI,

	CUR,

	// Audio Video Interleave
	AVI,

	// MPEG
	MPEG,

	MPG,

	WMV,

	// Wav
	WAV,

	// Zip
	ZIP,

	// RAR
	RAR,

	// 7zip
	SevenZip,

	// Tarball
	TAR,
	GZIP,
	BZ2,

	// Java Archive
	JAR,

	// ISO
	ISO,
	IMG,
	DMG,

	// Executable (Windows/Linux/OSX)
	Executable,

	// Shared Library
	SharedLibrary,

	// AAC, MP3, Ogg, WMA
	AAC,
	MP3,
	OGG,
	WMA,
	MSG

}
