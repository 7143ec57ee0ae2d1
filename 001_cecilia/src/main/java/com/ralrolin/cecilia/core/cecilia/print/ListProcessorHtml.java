package com.ralrolin.cecilia.core.cecilia.print;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * A post-processor which takes a Cecilia document as input, and transforms it
 * into HTML.
 */
public class ListProcessorHtml extends ListProcessor {

    public int num_cible = 1;
    public char cote = '"';
    public String debfont = new String("<font face=" + cote + "CourierNew,Courier" + cote + ">");
    public String finfont = new String("</font>");
    String bodyFileName = new String("");
    String indexFileName = new String("");

    /**
     * Writes a line of text, converting tabulations and recognised marks to HTML.
     *
     * @param line - the string to process.
     * @param outfp - the output stream.
     * @param traite_tab - whether tabulations are expanded.
     */
    public void affiche_texte(String line, SrbOutputStream outfp, boolean traite_tab) {
        String texte = new String("");
        int nbTexteCar;
        int nbPad;
        int numval;
        int i;

        // Each list level shifts the text by four columns, so the column count starts at liste * 4
        // (at level 2 it starts at 8).
        nbTexteCar = liste * 4;

        String line_duplic = new String(line);
        while (line_duplic.length() != 0) {
            // On remplace les tabulations
            if (line_duplic.toCharArray()[0] == _tab) {
                // Inside a list, the tab index moves on before the tab stop is read; outside a
                // list it moves on after, so the first tab there uses tabulation[0].
                if (liste != 0) {
                    ind_tabu++;
                }
                if (traite_tab) {
                    // Padding is the distance to the next tab stop: with the stop at 20 and 12
                    // columns written, nbPad is 8, giving 7 "&nbsp" plus one separator.
                    nbPad = tabulation[ind_tabu] - nbTexteCar;
                    if (liste == 0) {
                        ind_tabu++;
                    }
                    if (nbPad > 1) {
                        for (i = 0; i < nbPad-1; i++) {
                            texte = texte.concat("&nbsp");
                        }
                    }
                    // A tab followed by a space ends with a non-breaking space so the browser does
                    // not merge the two spaces.
                    if (line_duplic.length() > 1) {
                        if (line_duplic.toCharArray()[1] == ' ') {
                            texte = texte.concat("&nbsp");
                        } else {
                            texte = texte.concat(" ");
                        }
                    } else {
                        texte = texte.concat(" ");
                    }
                    // When traite_tab is false a tab is dropped: it adds neither text nor columns.
                    nbTexteCar += nbPad;
                }
                line_duplic = line_duplic.substring(1);
                continue;
            // On traite les balises amorcee par <
            } else if (line_duplic.toCharArray()[0] == '<') {
                // Si la balise est reconnue
                if (reconnait_marque(line_duplic)) {
                    // The underline and bold marks map to <u> and <b>; the combined marks open or
                    // close both tags.
                    if (((numval = indice_marque(line_duplic)) == IND_SOUL) || (numval == IND_SOULGRAS)) {
                        texte = texte.concat("<u>");
                    }
                    if ((numval == IND_GRAS) || (numval == IND_SOULGRAS)) {
                        texte = texte.concat("<b>");
                    }
                    if ((numval == IND_FINSOUL) || (numval == IND_FINSOULGRAS)) {
                        texte = texte.concat("</u>");
                    }
                    if ((numval == IND_FINGRAS) || (numval == IND_FINSOULGRAS)) {
                        texte = texte.concat("</b>");
                    }
                    // Suppression de la balise dans la chaine
                    line_duplic = line_duplic.substring(line_duplic.indexOf(">")+1);
                } else {
                    // Caractere "<".
                    texte = texte.concat("<");
                    line_duplic = line_duplic.substring(1);
                }
                continue;
            // Les doubles espaces sont remplaces par &nbsp
            } else if (line_duplic.toCharArray()[0] == ' ') {
                if (line_duplic.length() > 1) {
                    // A space is made non-breaking when another space or a "<" follows, so runs of
                    // spaces survive HTML whitespace collapsing.
                    if ((line_duplic.toCharArray()[1] == ' ') || (line_duplic.toCharArray()[1] == '<')) {
                        texte = texte.concat("&nbsp");
                    } else {
                        texte = texte.concat(" ");
                    }
                } else {
                    texte = texte.concat(" ");
                }
            } else {
                texte = texte.concat("" + line_duplic.toCharArray()[0]);
            }
            // Each visible character, spaces included, moves the column count on by one, which
            // later tab padding relies on.
            nbTexteCar++;
            line_duplic = line_duplic.substring(1);
        }
        outfp.write(texte + "\n");
    }

    /**
     * Writes the title.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void titregen(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        super.titregen(line, infp, logo, outfp, ord);
        outfp.write("<center><h3>");
        affiche_texte(titre, outfp, true);
        outfp.write("</h3></center>\n");
    }

    /**
     * Useless for HTML.
     */
    public void marges(SrbOutputStream outfile) {
    }

    /**
     * Writes a line break.
     */
    public void saut_de_ligne(SrbOutputStream outfile, int nombre) {
        outfile.write("<br>\n");
    }

    /**
     * Useless for HTML.
     */
    public void tire_trait(SrbOutputStream outfile) {
    }

    /**
     * Useless for HTML.
     */
    public void change_police(SrbOutputStream outfile, String police) {
    }

    /**
     * Useless for HTML.
     */
    public void bas_de_page(SrbOutputStream outfile) {
    }

    /**
     * Useless for HTML.
     */
    public void haut_de_page(SrbInputStream dessfp, SrbOutputStream outfile) {
    }

    /**
     * Useless for HTML.
     */
    public void entete(SrbInputStream infile, SrbOutputStream outfile) {
    }

    /**
     * Useless for HTML.
     */
    public void saut_de_page(LogoEpsf logo, SrbInputStream infile, SrbOutputStream outfile) {
    }

    public void traite_texte(String line, LogoEpsf logo, SrbInputStream infp, SrbOutputStream outfp, int ord) {
    }

    public void corps(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
    }

    /**
     * Writes a title at the top level.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void titrepar0(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        String line_duplic = new String(line);
        // A level-0 title resets both paragraph counters, so numbering starts again at 1 after it.
        flag_souligne = 0;
        parag_1 = 0;
        parag_2 = 0;
        // Everything up to and including the first ">" is the mark; if there is no ">", indexOf
        // gives -1 and the whole line is kept.
        line_duplic = line_duplic.substring(line_duplic.indexOf(">")+1);
        outfp.write("<br><h2>");
        affiche_texte(line_duplic, outfp, true);
        outfp.write("</h2><br>\n");
    }

    /**
     * Writes a title at the first level.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void titrepar1(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        String line_duplic = new String(line);
        flag_souligne = 1;
        parag_1++;
        // Opening a new level-1 section resets the level-2 counter, so "2." is followed by "2.1.".
        parag_2 = 0;
        line_duplic = line_duplic.substring(line_duplic.indexOf(">")+1);
        // The level-1 number has no space after its dot, while the tabmat label does, so "3.Intro"
        // appears in the body and "3. Intro" in the index.
        String numPar = new String(parag_1 + ".");
        // The anchor number must move in step with the tabmat entry added below; the table of
        // contents numbers its links the same way.
        outfp.write("<br><a NAME=" + cote + "cible" + num_cible + cote + "></a>");
        num_cible++;
        outfp.write("<u><h3>");
        affiche_texte(numPar + line_duplic, outfp, true);
        outfp.write("</h3></u><br>\n");
        tabmat.addElement(new ParaMat(1, (parag_1 + ". " + line_duplic)));
    }

    /**
     * Writes a title at the second level.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void titrepar2(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        String line_duplic = new String(line);
        flag_souligne = 1;
        parag_2++;
        line_duplic = line_duplic.substring(line_duplic.indexOf(">")+1);
        String numPar = new String(parag_1 + "." + parag_2 + ". ");
        outfp.write("<br><a NAME=" + cote + "cible" + num_cible + cote + "></a>");
        num_cible++;
        outfp.write("<u><h4>");
        affiche_texte(numPar + line_duplic, outfp, true);
        outfp.write("</h4></u><br>\n");
        tabmat.addElement(new ParaMat(2, (parag_1 + "." + parag_2 + ". " + line_duplic)));
    }

    /**
     * Writes a paragraph.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void paragraphe(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        paragraph = 1;
        String line_duplic = new String(line);
        line_duplic = line_duplic.substring(line_duplic.indexOf(">")+1);
        if (line_duplic.length() != 0) {
            outfp.write(debfont);
            affiche_texte(line_duplic, outfp, true);
            outfp.write(finfont + "<br>\n");
        }
    }

    /**
     * Beginning of a list.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void deb_liste(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        super.deb_liste(line, infp, logo, outfp, ord);
        outfp.write("<ul>\n");
        // The tab index restarts at each list and each list element, so tab stops are counted from
        // the start of every item.
        ind_tabu = 0;
    }

    /**
     * List element.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void elem_liste(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        String line_duplic = new String(line);
        line_duplic = line_duplic.substring(line_duplic.indexOf(">")+1);
        ind_tabu = 0;
        outfp.write("<li>" + debfont);
        affiche_texte(line_duplic, outfp, true);
        outfp.write(finfont + "</li>\n");
    }

    /**
     * End of a list.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void fin_liste(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        super.fin_liste(line, infp, logo, outfp, ord);
        outfp.write("</ul>\n");
    }

    public void setColumnWidth(String line) {

        StringTokenizer stoken = new StringTokenizer(line, " ", false);

        while (stoken.hasMoreTokens()) {
                // The widths fill largeur_col from the current nombre_col onward, so nombre_col
                // has to be zeroed first, as init_tableau does; a token that is not a number
                // throws NumberFormatException.
                largeur_col[nombre_col++] = Integer.parseInt(stoken.nextToken());
        }
    }

    public void setColumnAlignment(String line) {

        StringTokenizer stoken = new StringTokenizer(line, " ", false);
        int ind_just = 0;

        while (stoken.hasMoreTokens()) {
            // Alignment tokens are stored from index 0, one for each column in order.
            just[ind_just++] = stoken.nextToken();
        }
    }

    /**
     * Beginning / initialization of a table.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void init_tableau(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        String local_line;
        int debut_rang;
        int position;
        int i;
        int centre_tab;

        tableau = 1;
        somme = 0;
        nombre_col = 0;
        // The input position is saved so that, after scanning ahead to the table definition, the
        // stream can return and the table's own lines are still processed.
        debut_rang = infp.ftell();

        local_line = infp.readLine();
        // If no table-definition mark follows, readLine runs out and the loop fails on a null
        // line.
        while (indice_marque(local_line) != IND_TABDEF) {
            local_line = infp.readLine();
        }

        // The definition holds two quoted fields: first the column widths, then the alignments,
        // e.g. '10 20' 'L R'.
        position = local_line.indexOf("'");
        local_line = local_line.substring(position + 1);
        position = local_line.indexOf("'");
        setColumnWidth(local_line.substring(0, position));
        local_line = local_line.substring(position + 1);
        position = local_line.indexOf("'");
        local_line = local_line.substring(position + 1);
        position = local_line.indexOf("'");
        setColumnAlignment(local_line.substring(0, position));

        for (i = 0; i < nombre_col; i++) {
            somme = somme + largeur_col[i];
        }

        // The table is centred in a line of nb_car_ligne characters; with 80 characters, widths 10
        // and 20 (somme 30) and 2 columns, the margin is (80-33)/2 = 23 and the first tab stop is
        // 27.
        centre_tab = (nb_car_ligne - (somme +nombre_col + 1)) / 2;
        tab_tabul[0] = centre_tab + 4;

        for (i = 0; i < nombre_col; i++)
            tab_tabul[i + 1] = tab_tabul[i] + largeur_col[i] + 1;

        _numrang = 0;
        _numcol = 0;
        _numcellule = 0;
        nb_jump = 0;
        infp.fseek(debut_rang);
        // Bordures dessinees, taille en pourcentage de la page
        outfp.write("<center><table BORDER WIDTH=" + cote + ((somme * 100)/114)+"%" + cote + ">\n");
    }

    /**
     * Writes the title of the current table.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void titre_tab(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        super.titre_tab(line, infp, logo, outfp, ord);
        // Le titre s'etend sur tout le tableau
        outfp.write("<tr><td  colspan=" + nombre_col + "><p align=" + cote + "CENTER" + cote + ">" + debfont + tabtit + finfont + "</td></tr>\n");
    }

    /**
     * Writes a column header title.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void titre_col(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        int position;
        String line_duplic;

        position = line.indexOf(">");
        line_duplic = new String(line.substring(position + 1));
        // Header cells open a row at column 0 and close it once nombre_col cells have been
        // written, so headers wrap into rows on their own.
        if (_numcol == 0)
            outfp.write("<tr>\n");
        outfp.write("<td WIDTH=" + cote + ((largeur_col[_numcol] * 100)/114)+"%" + cote + "><center>" + debfont + line_duplic + finfont + "</center></td>\n");
        _numcol++;
        if (_numcol == nombre_col)
        {
            _numcol = 0;
            outfp.write("</tr>\n");
        }
    }

    public boolean fini_tab(SrbInputStream infile, SrbOutputStream outfile) {
        return false;
    }

    /**
     * Writes a cell of the table.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void cellule(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        String line_duplic = line.substring(line.indexOf(">")+1);
        // Data cells use their own counter, separate from headers, and open and close a row every
        // nombre_col cells in the same way.
        if (_numcellule == 0)
            outfp.write("<tr>\n");

        // Pour avoir les cellules vides.
        if (line_duplic.equals("")) {
            line_duplic = new String("&nbsp");
        }

        outfp.write("<td ALIGN=LEFT VALIGN=TOP WIDTH=" + cote + ((largeur_col[_numcellule]*100)/114)+"%" + cote + ">" + debfont + line_duplic + finfont + "</td>\n");
        _numcellule++;
        if (_numcellule == nombre_col)
        {
            _numcellule = 0;
            outfp.write("</tr>\n");
        }
    }

    /**
     * Useless for HTML.
     */
    public void trait(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
    }

    /**
     * End of a table.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void fin_tableau(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        outfp.write("</table></center>\n");
        tableau = 0;
    }

    /**
     * Sets the "mat" option which says if we have to generate a table of contents or not.
     *
     * @param line - the string to process.
     * @param infp - the input stream.
     * @param logo - the logo.
     * @param outfp - the output stream.
     * @param ord - the mark index.
     */
    public void fin_doc(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int ord) {
        int position;

        position = line.indexOf(">");
        // The table of contents is enabled only when the text after ">" is exactly "1"; a line
        // ending with ">" leaves flag_mat unchanged.
        if ((position != line.length()-1) && (line.substring(position+1).equals("1"))) {
            flag_mat = true;
        }
    }

    public void remplit_tab(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
        String line_duplic = new String(line);
        int position;

        ind_tabu = 0;
        // The first space-separated token is the command word; the numbers after it become tab
        // stops, and repeated spaces are skipped.
        position = line_duplic.indexOf(" ");
        line_duplic = line_duplic.substring(position + 1);
        while ((position = line_duplic.indexOf(" ")) != -1) {
            while ((position = line_duplic.indexOf(" ")) == 0) {
                line_duplic = line_duplic.substring(position + 1);
            }
            if (position != -1) {
                if (tableau == 1) {
                    tabulation[ind_tabu] = Integer.parseInt(line_duplic.substring(0, position));
                } else {
                    // Outside a table each stop is shifted by four columns, so a stop given as 10
                    // becomes 14.
                    tabulation[ind_tabu] = Integer.parseInt(line_duplic.substring(0, position)) + 4;
                }
                line_duplic = line_duplic.substring(position + 1);
                ind_tabu++;
            }
        }
        if (line_duplic.length() != 0) {
            if (tableau == 1) {
                tabulation[ind_tabu] = Integer.parseInt(line_duplic);
            } else {
                tabulation[ind_tabu] = Integer.parseInt(line_duplic) + 4;
            }
            ind_tabu++;
        }
        // A zero stop ends the list, and the index is reset so the next tab uses the first stop.
        tabulation[ind_tabu] = 0;
        ind_tabu = 0;
    }

    /**
     * Carriage return.
     *
     * @param line - the string to process.
     * @param logo - the logo.
     * @param ficfp - the output stream.
     * @param ord - the order index inside the table.
     */
    public void retour_chariot(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
        ficfp.write("<br>");
        // A carriage return resets the column count and tab index, so tab padding on the next line
        // is counted from column 0.
        numcar = 0;
        ind_tabu = 0;
    }

    /**
     * Centered paragraph.
     *
     * @param line - the string to process.
     * @param logo - the logo.
     * @param ficfp - the output stream.
     * @param ord - the order index inside the table.
     */
    public void paracent(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
        String line_duplic = new String(line);
        // Everything up to the first space is the command word; the rest is written centred.
        line_duplic = line_duplic.substring(line_duplic.indexOf(" ") + 1);
        ficfp.write("<center>" + debfont);
        affiche_texte(line_duplic, ficfp, true);
        ficfp.write(finfont + "</center><br>&nbsp\n");
    }

    public void saut_page(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
    }

    /**
     * Post-processor instantiation.
     *
     * @param in - the input stream.
     * @param outputFileName - the output file name.
     */
    public ListProcessorHtml(SrbInputStream in, String outputFileName) {
        String line;
        int position;
        int ind_mar = 0;
        int ind_ord = 0;
        File eqfp;

        for (int i = 0; i < 50; i++) {
            config[i] = new String("");
        }

        for (int i = 0; i < NBRE_MAX_COL; i++) {
            just[i] = new String("");
            tabcol[i] = new String("");
            tab_pol[i] = new pol();
        }

        for (int i = 0; i < TAY_TABORDRE; i++) {
            tab_ordre[i] = new ord();
        }

        for (int i = 0; i < TAY_OPTIONS; i++) {
            tab_marque[i] = new mark();
        }

        for (int i = 0; i < NBRE_MAX_COL; i++) {
            for (int j = 0; j < 50; j++) {
                flag_jump[i][j] = new String("");
            }
        }

        // Without the equivalence file the constructor returns at once: no body, index or frame
        // file is written and the input stream is left open.
        if (!(eqfp = new File(System.getProperty("cecilia.export.postprocessors") + "/Lists/Html/equivalent")).exists()){
            System.out.println("Erreur fichier equivalence : equivalent");
            return;
        } else {
            // The suffix goes before the last dot, so "doc.html" yields "doc_body.html" and
            // "doc_index.html"; a name with no dot just gets "_body" and "_index" appended.
            position = outputFileName.lastIndexOf(".");
            if (position != -1) {
                bodyFileName = new String(outputFileName.substring(0,position) + "_body" + outputFileName.substring(position));
                indexFileName = new String(outputFileName.substring(0,position) + "_index" + outputFileName.substring(position));
            } else {
                bodyFileName = new String(outputFileName + "_body");
                indexFileName = new String(outputFileName + "_index");
            }
        }

        File sorfp = new File(bodyFileName);

        try {
            BufferedReader in_eqfp = new BufferedReader(new FileReader(eqfp));
            lit_struct(in_eqfp);
            in_eqfp.close();
            } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        SrbOutputStream out = null;
        try {
            // If the body file cannot be opened, out stays null and the first write below throws a
            // NullPointerException.
            out = new SrbOutputStream(new FileWriter(sorfp));
        } catch(IOException e) {
        }

        out.write("<html>\n");

        // Command lines (traite_ordre >= 0) are handled first; only the remaining lines are
        // checked for marks, and anything unrecognised is written as plain text in the Courier
        // font.
        while ((line = in.readLine()) != null) {
            if ((ind_ord = traite_ordre(line)) >= 0) {
                if (ind_ord < TAY_TABORDRE) {
                    switch(ind_ord) {
                        case 0:
                            saut_ligne(line, null, out, ind_ord);
                            break;
                        case 1:
                            retour_chariot(line, null, out, ind_ord);
                            break;
                        case 2:
                            paracent(line, null, out, ind_ord);
                            break;
                        case 3:
                            car_tab(line, null, out, ind_ord);
                            break;
                        case 4:
                            remplit_tab(line, null, out, ind_ord);
                            break;
                        case 5:
                            saut_page(line, null, out, ind_ord);
                            break;
                        case 6:
                            modif_pol(line, null, out, ind_ord);
                            break;
                    }
                }
                // Every command line resets saut, whatever its index, including an index at or
                // above TAY_TABORDRE that is skipped.
                saut = 0;
            } else {
                if (reconnait_marque(line)) {
                    if (((ind_mar = indice_marque(line)) >= 0) && (ind_mar < TAY_NOMMARQUES)) {
                        switch(ind_mar) {
                            case 0:
                                sec(line, in, null, out, ind_mar);
                                break;
                            case 1:
                                nume_doc(line, in, null, out, ind_mar);
                                break;
                            case 2:
                                titregen(line, in, null, out, ind_mar);
                                break;
                            case 3:
                                prend_date(line, in, null, out, ind_mar);
                                break;
                            case 4:
                                corps(line, in, null, out, ind_mar);
                                break;
                            case 5:
                                titrepar0(line, in, null, out, ind_mar);
                                break;
                            case 6:
                                titrepar1(line, in, null, out, ind_mar);
                                break;
                            case 7:
                                titrepar2(line, in, null, out, ind_mar);
                                break;
                            case 8:
                                paragraphe(line, in, null, out, ind_mar);
                                break;
                            case 9:
                                deb_liste(line, in, null, out, ind_mar);
                                break;
                            case 10:
                                elem_liste(line, in, null, out, ind_mar);
                                break;
                            case 11:
                                fin_liste(line, in, null, out, ind_mar);
                                break;
                            case 12:
                                init_tableau(line, in, null, out, ind_mar);
                                break;
                            case 13:
                                titre_tab(line, in, null, out, ind_mar);
                                break;
                            case 14:
                                titre_col(line, in, null, out, ind_mar);
                                break;
                            case 15:
                                cellule(line, in, null, out, ind_mar);
                                break;
                            case 16:
                                trait(line, in, null, out, ind_mar);
                                break;
                            case 17:
                                fin_tableau(line, in, null, out, ind_mar);
                                break;
                            case 18:
                                fin_doc(line, in, null, out, ind_mar);
                                break;
                        }
                    } else {
                        // Inside a table, _numcellule is lowered before plain text is written and
                        // raised again afterwards, so the pair leaves the cell counter unchanged.
                        if (tableau == 1) {
                            _numcellule--;
                        }
                        // A recognised table-definition line is not echoed as text; init_tableau
                        // reads it again from the input.
                        if (indice_marque(line) != IND_TABDEF) {
                            out.write(debfont);
                            affiche_texte(line, out, true);
                            out.write(finfont + "<br>\n");
                        }
                        if (tableau == 1) {
                            _numcellule++;
                        }
                    }
                } else {
                    if (tableau == 1) {
                        _numcellule--;
                    }
                    out.write(debfont);
                    affiche_texte(line, out, true);
                    out.write(finfont + "<br>\n");
                    if (tableau == 1) {
                        _numcellule++;
                    }
                }
            }
        }

        BufferedWriter buffer;
        
        // Anchors are counted from 1 again so that the index links line up one to one with the
        // "cible" anchors written by titrepar1 and titrepar2, in the same order.
        num_cible = 1;
        // Une table des matieres est crees que si l'option "mat" est utilisee.
        if (!(tabmat.size() == 0) && flag_mat) {
            try {
                BufferedWriter indexBuffer = new BufferedWriter(new FileWriter(new File(indexFileName)));
                indexBuffer.write("<html>\n");
                indexBuffer.write("<hr>\n");
                indexBuffer.write("<center><b><fontsize=+2>" + debfont);
                indexBuffer.write("TABLE DES MATIERES");
                indexBuffer.write(finfont + "</font></b></center><p>\n");
                indexBuffer.write("<table border=" + cote + "0" + cote + " width=" + cote + "100%" + cote + ">\n");
                indexBuffer.write("<tr>\n");
                indexBuffer.write("<td nowrap>\n");

                ParaMat paraMat;
                String label;
                Enumeration enumPara = tabmat.elements();
                while (enumPara.hasMoreElements()) {
                    paraMat  = (ParaMat) enumPara.nextElement();
                    label = new String(paraMat.getLabel());
                    // A label holding a tab is cut after its first tab and indented with three
                    // non-breaking spaces.
                    if (label.indexOf("" + _tab) != -1) {
                        label = label.substring(label.indexOf("" + _tab) + 1);
                        indexBuffer.write("&nbsp&nbsp&nbsp");
                    }
                    // The link targets the frame named "Body", which the frameset below gives to
                    // the body file.
                    indexBuffer.write("<a href=" + cote +  "file://" + bodyFileName + "#cible" + num_cible + cote + " target=" + cote + "Body" + cote + ">" + label + "</a>\n" );
                    indexBuffer.write("<p>\n");
                    num_cible++;
                }

                indexBuffer.write("</td>\n");
                indexBuffer.write("</tr>\n");
                indexBuffer.write("</table>\n");
                indexBuffer.write("</html>\n");
                indexBuffer.close();

                buffer = new BufferedWriter(new FileWriter(new File(outputFileName)));
                buffer.write("<html>\n");
                buffer.write("<frameset cols =" + cote + "20%,80%" + cote + ">\n");
                buffer.write("<frame src=" + cote + "file://" + indexFileName + cote + " name=" + cote + "Index" + cote + " scrolling = yes>\n");
                buffer.write("<frame src=" + cote + "file://" + bodyFileName + cote + " name=" + cote + "Body" + cote + " scrolling = yes>\n");
                buffer.write("</frameset>\n");
                buffer.write("</html>\n");
                buffer.close();

            } catch (IOException e) {
            }
        } else {
            try {
                // Si pas de table des matieres on rentre le corps du texte.
                buffer = new BufferedWriter(new FileWriter(new File(outputFileName)));
                buffer.write("<html>\n");
                buffer.write("<frameset cols =" + cote + "100%" + cote + ">\n");
                buffer.write("<frame src=" + cote + "file://" + bodyFileName + cote + " name=" + cote + "Body" + cote + " scrolling = yes>\n");
                buffer.write("</frameset>\n");
                buffer.write("</html>\n");
                buffer.close();
            } catch (IOException e) {
            }
        }

        // The body file is closed only after the frame and index files are written; they refer to
        // it by name only.
        out.write("</html>\n");
        out.flush();
        in.close();
        out.close();
    }
}
