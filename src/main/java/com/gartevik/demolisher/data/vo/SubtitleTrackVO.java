/*
 * Turns each line child of an XML element into a SubtitleLineVO in document order and finds the
 * line covering a given time.
 */
package com.gartevik.demolisher.data.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class SubtitleTrackVO {

    private Array<SubtitleLineVO> lines = new Array<>();

    public SubtitleTrackVO (XmlReader.Element jsonData) {


        for (XmlReader.Element line : jsonData.getChildrenByName("line")) {
            lines.add(new SubtitleLineVO(line));
        }
    }

    public SubtitleLineVO getLine (int index) {
        return lines.get(index);
    }

    public SubtitleLineVO getCurrentLine (float timeStamp) {

        SubtitleLineVO line;
        for (int i = 0; i < lines.size; i++) {
            line = lines.get(i);
            if ((line.getStart() <= timeStamp) && line.getEnd() >= timeStamp) {

                return line;
            }
        }

        return null;

    }
}
