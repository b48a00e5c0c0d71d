package com.ralvadex.pdfsign.pdflib;

/**
 * The interface for signing a PDF.
 *
 */
public interface SignPdf {

    /**
     * Method to sign a PDF with or without visible signature.
     * @param config The signing configuration.
     * @return Success.
     * @throws Exception General exception.
     */
    Boolean sign(SignPdfConfig config) throws Exception;

    /**
     * Method to certify a PDF with or without visible signature.
     * @param config The signing configuration.
     * @return Success.
     * @throws Exception General exception.
     */
    Boolean certify(SignPdfConfig config) throws Exception;

    /**
     * Method to approve a PDF with or without visible signature.
     * @param config The signing configuration.
     * @return Success.
     * @throws Exception General exception.
     */
    Boolean approve(SignPdfConfig config) throws Exception;
}
