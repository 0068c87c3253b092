/*
 * Builds a .docx document in memory with Apache POI from a sequence of note elements, then writes
 * it to a file. Each add call appends content to the single XWPFDocument made in the constructor,
 * in call order. createFile must run before saveFile, because saving needs the output file that
 * createFile sets. The isBeforeNumberedText flag and the currentAbstractNumId counter carry state
 * between calls. Only addNumberedItem sets the flag and every other add call clears it.
 * getAbstractNumID reads the flag to decide whether a numbered item reuses the previous numbering
 * id.
 */
package com.android.notes.export;

import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.Logger;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.ooxml.POIXMLTypeLoader;
import org.apache.poi.ooxml.util.DocumentHelper;
import org.apache.poi.xwpf.usermodel.LineSpacingRule;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.TableWidthType;
import org.apache.poi.xwpf.usermodel.XWPFAbstractNum;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFNumbering;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAbstractNum;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STNumberFormat;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class WordExporter implements ExportWriter {

    /**
     * Stays null until createFile runs. saveFile checks it and writes nothing while it is null.
     */
    private File outputFile = null;
    private XWPFDocument document;
    /**
     * Last abstract numbering id handed out. It starts at 0, so the first list gets id 1.
     */
    private BigInteger currentAbstractNumId = BigInteger.valueOf(0);
    /**
     * True only right after addNumberedItem. It tells the next numbered item that it continues the
     * same list.
     */
    private boolean isBeforeNumberedText = false;

    public WordExporter() {
        document = new XWPFDocument();
    }

    @Override
    public String createFile(String fileName) {
        // The returned File is kept so that saveFile knows where to write.
        outputFile = ExportManager.getInstance().createExportFile(fileName, ".docx");
        return outputFile.getPath();
    }

    @Override
    public void addTitle(String title) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setAlignment(ParagraphAlignment.CENTER);
        XWPFRun run = paragraph.createRun();
        run.setBold(true);
        run.setFontSize(18);
        run.setText(title);
        // Any non-numbered element ends a numbered run, so the next numbered item starts a new
        // abstract id.
        isBeforeNumberedText = false;
    }

    @Override
    public void addParagraph(String text) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setAlignment(ParagraphAlignment.LEFT);
        paragraph.setSpacingLineRule(LineSpacingRule.valueOf(2));
        XWPFRun run = paragraph.createRun();
        run.setText(text);
        isBeforeNumberedText = false;
    }

    @Override
    public void addPicture(String picName) {
        ByteArrayInputStream inputStream = null;
        try {
            // A null stream adds no picture and logs nothing, but the numbering flag is still
            // cleared below.
            inputStream = ExportManager.openPicStream(picName);
            if (inputStream != null) {
                // Picture bytes are always registered as JPEG. The returned relationship id is
                // what the VML markup uses to point at this data.
                String pictureID = document.addPictureData(inputStream,
                        XWPFDocument.PICTURE_TYPE_JPEG);
                // imgSize[0] and imgSize[1] are passed as width and height to buildPictureXml,
                // which scales them.
                int[] imgSize = StaticUtils.getPictureSize(picName);
                StringBuffer pictureXml = buildPictureXml(pictureID, imgSize[0], imgSize[1]);
                // The VML string is parsed into DOM and then into an XmlObject, so that it can
                // take the place of the run's XML.
                Document paraDoc = DocumentHelper.readDocument(new InputSource(new StringReader(
                        pictureXml.toString())));
                XWPFParagraph paragraph = document.createParagraph();
                paragraph.setAlignment(ParagraphAlignment.CENTER);
                XWPFRun run = paragraph.createRun();
                run.setEmbossed(true);

                org.apache.xmlbeans.XmlObject object = org.apache.xmlbeans.XmlObject.Factory.parse(
                        paraDoc.getDocumentElement(), POIXMLTypeLoader.DEFAULT_XML_OPTIONS);
                // set replaces the run's content with the pict element, which places the picture
                // inside this centered paragraph.
                run.getCTR().set(object);
                // The break keeps whatever follows on a new line after the picture.
                run.addBreak();
            }
        } catch (Exception e) {
            // Failures are logged and reported but not rethrown, so one bad picture does not stop
            // the rest of the export. The stream is still closed in finally.
            String errorInfo = "Write picture exception, picName=" + picName + ", errorInfo=" +
                    VcdAssistantUtils.getStackTraceString(e);
            Logger.error("ExportWord", "onWritePicture " + errorInfo);
            ReportHelper.reportEvent("10065_11", 2, 1, "10065_11_2", 1, errorInfo);
            VcdAssistantUtils.reportError(1002, errorInfo);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("ExportWord", "onWritePicture e1" + e.toString());
                }
            }
        }
        // The flag is cleared whether or not the picture was written.
        isBeforeNumberedText = false;
    }

    @Override
    public void addTable(String[][] tableData) {
        // Null or empty tableData adds nothing; it only clears the numbering flag.
        if (tableData != null && tableData.length > 0) {
            int rowNum = tableData.length;
            // The column count comes from the first row only, and each row is read up to that
            // count.
            int colNum = tableData[0].length;
            XWPFTable table = document.createTable(rowNum, colNum);
            table.setWidthType(TableWidthType.PCT);
            table.setCellMargins(100, 100, 100, 100);
            // Columns share the full width evenly. For example, 4 columns give w = 25.0, so each
            // cell width becomes "25.0%".
            float w = 100.0F / colNum;
            String cellWidth = w + "%";
            for (int i = 0; i < rowNum; i++) {
                XWPFTableRow row = table.getRow(i);
                // createTable already made rowNum rows and colNum cells. These null checks only
                // add rows or cells that it did not create.
                if (row == null) {
                    row = table.createRow();
                }
                for (int j = 0; j < colNum; j++) {
                    XWPFTableCell cell = row.getCell(j);
                    if (cell == null) {
                        cell = row.addNewTableCell();
                    }
                    cell.setWidth(cellWidth);
                    cell.setText(tableData[i][j]);
                }
            }
            // A blank paragraph after the table keeps later content apart from it.
            addParagraph("\n");
        }
        isBeforeNumberedText = false;
    }

    @Override
    public void addCheckItem(String text) {
        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setAlignment(ParagraphAlignment.LEFT);
        // The first character is the check marker, and the item counts as checked when it equals
        // NoteInfo.BULLET_CHAR. Text must be non-empty, because substring(0, 1) needs one
        // character.
        String checkState = text.substring(0, 1);
        boolean isChecked = NoteInfo.BULLET_CHAR.equals(checkState);
        XWPFRun run = paragraph.createRun();

        // One glyph string is used for checked and one for unchecked. Both are drawn in the
        // Wingdings 2 font set below.
        HSSFRichTextString checkbox = isChecked ? new HSSFRichTextString("\uf052")
                : new HSSFRichTextString("\uf0a3");
        String checkboxStr = checkbox.getString();
        run.setText(checkboxStr);
        run.setFontFamily("Wingdings 2");
        run.setFontSize(12);

        XWPFRun spaceRun = paragraph.createRun(); // set space here
        String space = "    ";
        spaceRun.setText(space);

        String content = "";
        // With text of length one, content stays empty and only the box and spaces are written.
        if (text.length() > 1) {
            content = text.substring(1);
        }
        XWPFRun runText = paragraph.createRun();
        runText.setText(content);
        // Checked items are struck through and shown in grey 929292. Unchecked items stay black
        // with no strike.
        if (isChecked) {
            runText.setStrikeThrough(true);
            runText.setColor("929292");
        } else {
            runText.setStrikeThrough(false);
            runText.setColor("000000");
        }
        isBeforeNumberedText = false;
    }

    /**
     * Returns the abstract numbering id for the next list paragraph, adding one to the counter
     * first unless a numbered run continues. From 0, a numbered item gets 1 and a second numbered
     * item straight after keeps 1. After a paragraph, the next numbered item gets 2.
     */
    private BigInteger getAbstractNumID(boolean isTwoContinuousNumberedText) {
        int abstractNumId = currentAbstractNumId.intValue();
        if (!isTwoContinuousNumberedText) {
            abstractNumId += 1;
            currentAbstractNumId = BigInteger.valueOf(abstractNumId);
        }
        return currentAbstractNumId;
    }

    @Override
    public void addNumberedItem(String text) {
        // The flag still holds the previous call's value here; it is set true only at the end of
        // this method.
        boolean isTwoContinuousNumberedText = (isBeforeNumberedText) ? true : false;
        // Each call builds a fresh one-level decimal format "%1." that starts at 1. Consecutive
        // numbered items share the abstract id chosen here.
        CTAbstractNum cTAbstractNum = CTAbstractNum.Factory.newInstance();
        BigInteger abstractNumId = getAbstractNumID(isTwoContinuousNumberedText);
        cTAbstractNum.setAbstractNumId(abstractNumId);
        CTLvl cTLvl = cTAbstractNum.addNewLvl();
        cTLvl.addNewNumFmt().setVal(STNumberFormat.DECIMAL);
        cTLvl.addNewLvlText().setVal("%1.");
        cTLvl.addNewStart().setVal(BigInteger.valueOf(1));

        XWPFAbstractNum abstractNum = new XWPFAbstractNum(cTAbstractNum);
        XWPFNumbering numbering = document.createNumbering();
        // addAbstractNum returns the id that the numbering part uses. addNum then creates the num
        // instance whose numId the paragraph refers to.
        BigInteger addedAbstractNumId = numbering.addAbstractNum(abstractNum);
        BigInteger numId = numbering.addNum(addedAbstractNumId);

        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setNumID(numId);
        XWPFRun run = paragraph.createRun();
        run.setText(text);
        // Tells the next numbered item that it continues this list.
        isBeforeNumberedText = true;
    }

    @Override
    public void addBulletItem(String text) {
        // Each bullet gets its own one-level list, drawn with U+2022.
        CTAbstractNum cTAbstractNum = CTAbstractNum.Factory.newInstance();
        BigInteger abstractNumId = getAbstractNumID(false);// 不论上一段内容是否编号，都新增加一段编号
        cTAbstractNum.setAbstractNumId(abstractNumId);
        CTLvl cTLvl = cTAbstractNum.addNewLvl();
        cTLvl.addNewNumFmt().setVal(STNumberFormat.BULLET);
        cTLvl.addNewLvlText().setVal("\u2022");

        XWPFAbstractNum abstractNum = new XWPFAbstractNum(cTAbstractNum);
        XWPFNumbering numbering = document.createNumbering();
        BigInteger addedAbstractNumId = numbering.addAbstractNum(abstractNum);
        BigInteger numId = numbering.addNum(addedAbstractNumId);

        XWPFParagraph paragraph = document.createParagraph();
        paragraph.setNumID(numId);
        XWPFRun run = paragraph.createRun();
        // Only bullet text is trimmed of surrounding whitespace; the other item types keep theirs.
        run.setText(text.trim());
        // A bullet ends a numbered run, so a numbered item after it starts a new id.
        isBeforeNumberedText = false;
    }

    @Override
    public void saveFile() {
        // With no target file from createFile, the call logs and returns without writing.
        if (outputFile == null) {
            Logger.error("ExportWord", "call onCreateFile method first.");
            return;
        }
        FileOutputStream output = null;
        try {
            // FileOutputStream truncates any existing file, and the whole document is serialized
            // in one write.
            output = new FileOutputStream(outputFile);
            document.write(output);
        } catch (Exception e) {
            // Errors are logged and reported instead of thrown, so the caller gets no exception.
            // The stream is still closed in finally.
            String errorInfo = "onSaveFile exception, fileName=" + outputFile.getName() +
                    ", errorInfo=" +
                    VcdAssistantUtils.getStackTraceString(e);
            Logger.error("ExportWord", errorInfo);
            ReportHelper.reportEvent("10065_11", 2, 1, "10065_11_3", 1, errorInfo);
            VcdAssistantUtils.reportError(1003, errorInfo);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Logger.error("ExportWord", "onSaveFile e1:" + e.toString());
                }
            }
        }

    }

    /**
     * Keeps the aspect ratio while scaling. Wide or square pictures become 420 pt wide and tall
     * ones 620 pt high. For example, 800x600 gives width 420 and height (600/800)*420 = 315. A
     * 600x1200 picture gives height 620 and width 0.5*620 = 310.
     */
    private StringBuffer buildPictureXml(String pictureId, int picWidth, int picHeight) {
        StringBuffer style = new StringBuffer();
        int maxWidth = 420;
        int maxHeight = 620;
        int pictureWidth, pictureHeight;
        if (picWidth >= picHeight) {
            pictureWidth = maxWidth;
            pictureHeight = (int) ((1.0f * picHeight / picWidth) * maxWidth);
        } else {
            pictureHeight = maxHeight;
            pictureWidth = (int) ((1.0f * picWidth / picHeight) * maxHeight);
        }
        style.append("width:").append(pictureWidth).append("pt;");
        style.append("height:").append(pictureHeight).append("pt;");

        StringBuffer pictureXml = new StringBuffer();
        // The namespaces are declared on the root so the fragment parses on its own. The r:id on
        // imagedata links to the picture data registered in addPicture.
        pictureXml.append("<w:pict xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\""
                + " xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
                + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">\r\n");
        // Every picture gets the same shape id.
        String pictureName = "pic";
        pictureXml.append("    <v:shape id=\"").append(pictureName)
                .append("\" o:spid=\"\" type=\"\" alt=\"\" style=\"");
        pictureXml.append(style);
        pictureXml.append("\">\r\n");
        pictureXml.append("        <v:imagedata r:id=\"");
        pictureXml.append(pictureId);
        pictureXml.append("\" o:title=\"\" />");
        pictureXml.append("    </v:shape>\r\n");
        pictureXml.append("</w:pict>");

        Logger.debug("ExportWord", "getPicXml=" + pictureXml.toString());
        return pictureXml;
    }

}
