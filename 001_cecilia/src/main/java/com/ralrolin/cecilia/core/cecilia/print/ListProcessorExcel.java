package com.ralrolin.cecilia.core.cecilia.print;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/*******************************************************************************
** CET ENSEMBLE DE PROCEDURES GERE LES TABLEAUX POUR EXCEL
******************************************************************************
*/

public class ListProcessorExcel extends com.ralrolin.cecilia.core.cecilia.print.ListProcessor {

    // VARIABLES GLOBALES
    ///////////////////////

    public int version;
    /**
     * Must equal the position of <TABCOL> in the mark table, because titre_col loops while
     * indice_marque returns this value, and the constructor dispatches case 8 to titre_col.
     */
    public int IND_TABCOL =8; //INDICE DE LA MARQUE "<TABCOL>"
    /**
     * Must equal the position of <TABCEL> in the mark table, because cellule loops while
     * indice_marque returns this value, and the constructor dispatches case 9 to cellule.
     */
    public int IND_TABCEL =9; //INDICE DE LA MARQUE "<TABCEL>"
    /**
     * Set by titre_col to the number of cut-number and cut-occurrence columns. cellule uses it to
     * skip those columns in repeated cut groups.
     */
    public int nombre_col_nul; //NOMBRE DE COLONNE VIDE
    /**
     * Set by titre_col: 1 unless a cut-number column was found, then 0. When 1, cellule reads one
     * more group of nombre_col cells per output row.
     */
    public int pres_ligne_vide; //PRESENCE D'UNE LIGNE A BLANC
    /**
     * Cut count parsed by titrepar1 from "MININAL (n)", or -1 when there is none. titre_col and
     * cellule read it, so a level 1 title must come before the table it governs.
     */
    public int ordre_cut; //STOCKE L'ORDRE DE LA COUPE

    /*****************************************************************************
    ** FONCTION QUI SOULIGNE UNE LIGNE SELON SA POLICE
    *****************************************************************************
    */

    public void souligne(int police,SrbOutputStream outfp){
        // PARAMETRE D'ENTREE :
        //   police : la police de caracteres
        //   outfp  : adresse du fichier de sortie
        // PARAMETRE DE SORTIE : néant
        ///////////////////////////////////////////////////////////////////////////

                if (police>=0 && police<2) {
                        // Fonts 0 and 1 share this underline mark. Fonts 2 and 3 get no mark at
                        // all.
                        outfp.write("<F29@U>");
                }

                // Every font from 4 upward shares the second underline mark.
                if (police>=4) {
                        outfp.write("<F76@U>");
                }
    }


    /*****************************************************************************
    ** FONCTION DE TRAITEMENT DES MARQUES DE TEXTE
    *****************************************************************************
    */

    public void traite_texte(String line, LogoEpsf logo, SrbInputStream infp,
            SrbOutputStream outfp, int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caracteres a traiter
        //   infp : adresse du fichier source
        //   outfp : adresse du fichier resultat
        // PARAMETRE DE SORTIE : NEANT
        String line_duplic = new String(line); //CREATION D'UN DUPLICATA DE line


        // Consumes the copy from the front, one token per pass. Each branch must shorten it, or
        // the loop never ends.
        while(line_duplic.length()!=0){            

                // A tab character becomes a literal tab. A ':' right after it is written before
                // the tab, so "\t:x" gives ":\tx".
                if(line_duplic.toCharArray()[0]== _tab){
                    line_duplic = line_duplic.substring(1);               
                    // Reading index 0 here needs at least one character after the tab. A line from
                    // the constructor always ends in "\n", so a tab there is never last.
                    if (line_duplic.toCharArray()[0] == ':'){
                        outfp.write(":");
                        line_duplic = line_duplic.substring(1);
                    }
                    outfp.write("\t");
                    continue;
                }

                // A recognised mark is dropped up to its first '>'. An unrecognised '<' is written
                // as text and scanning resumes after it.
                if(line_duplic.toCharArray()[0] == '<'){

                    if (reconnait_marque(line_duplic)){
                        line_duplic= line_duplic.substring(line_duplic.indexOf(">")+1);
                        continue;
                    }
                    outfp.write("<");
                    line_duplic = line_duplic.substring(1);
                    continue;
                }
                // Any other character is copied unchanged, one at a time.
                outfp.write(""+line_duplic.toCharArray()[0]);
                line_duplic = line_duplic.substring(1);
        }
    }

    /*****************************************************************************
    ** FONCTION DU TITRE GENERIQUE
    *****************************************************************************
    */

    public void titregen(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp,
             int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line  : adresse de la chaine de caracteres contenant la marque <TITREGEN>
        //   infp  : adresse du fichier de donnees source
        //   logo  : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark  : inutilisé
        // PARAMETRE DE SORTIE: NEANT
        ///////////////////////////////////////////////////////////////////////////

        String line_duplic = line.substring(line.indexOf(">") + 1); //ON RECUPERE LE TEXTE APRES LA MARQUE
        // When nothing follows the mark, nothing is written for the title.
        if (line_duplic.length() != 0){
            traite_texte(line_duplic,logo,infp,outfp,mark);
            return;
        }
    }

    /*****************************************************************************
    ** FONCTION DU TITRE NIVEAU 0
    *****************************************************************************
    */

    public void titrepar0(String line, SrbInputStream infp, LogoEpsf logo,
             SrbOutputStream outfp, int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line  : adresse de la chaine de caracteres contenant la marque <TITREPAR0>
        //   infp  : adresse du fichier de donnees source
        //   logo  : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark  : inutilisé
        // PARAMETRE DE SORTIE: NEANT
        /////////////////////////////////////////////////////////////////////////////////

        String line_duplic = line.substring(line.indexOf(">") + 1); //ON RECUPERE LE TEXTE APRES LA MARQUE
        traite_texte(line_duplic,logo,infp,outfp,mark);
    }

    /*****************************************************************************
    ** FONCTION DU TITRE NIVEAU 1
    *****************************************************************************
    */

    public void titrepar1(String line, SrbInputStream infp, LogoEpsf logo,
            SrbOutputStream outfp, int mark) {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caracteres contenant la marque <TITRE1>
        //   infp :adresse du fichier source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        /////////////////////////////////////////////////////////////////////////////

        int position;
        // Holds the text after the first '(' while the cut count is read.
        String pdeb = new String("");

        // Two blank lines always set a level 1 title apart, even when no text follows the mark.
        outfp.write("\n\n");
        String line_duplic = line.substring(line.indexOf(">") + 1); //ON RECUPERE LE TEXTE APRES LA MARQUE

        // Only a title containing "MININAL" sets a cut count. Every other level 1 title resets
        // ordre_cut to -1, so the count never carries over to a later table.
        if (line_duplic.indexOf("MININAL")!= -1) {
                position = line_duplic.indexOf("(");
                if (position != -1) {
                    pdeb = line_duplic.substring(position+1);
                    position = pdeb.indexOf(")");
                    String rcp = pdeb.substring(0,position);
                    // For "MININAL (3)" the text between '(' and the next ')' is "3", so ordre_cut
                    // = 3. Text that is not an integer throws NumberFormatException here.
                    ordre_cut = Integer.parseInt(rcp);
                }
            	else ordre_cut = -1;
        }
        else ordre_cut = -1;
        // The whole title, including "(n)", is written out as text.
        traite_texte(line_duplic,logo,infp,outfp,mark);
    }

    /*****************************************************************************
    ** FONCTION DU TITRE NIVEAU 2
    *****************************************************************************
    */

    public void titrepar2(String line, SrbInputStream infp, LogoEpsf logo,
            SrbOutputStream outfp, int mark) {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <TITRE2>
        //   infp : adresse du fichier source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ////////////////////////////////////////////////////////////////////////////

        String line_duplic = line.substring(line.indexOf(">") + 1); //ON RECUPERE LE TEXTE APRES LA MARQUE
        traite_texte(line_duplic,logo,infp,outfp,mark);
    }

    /*****************************************************************************
    ** FONCTION DU PARAGRAPHE
    *****************************************************************************
    */

    public void paragraphe(String line, SrbInputStream infp, LogoEpsf logo,
             SrbOutputStream outfp, int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <PARAGRAPHE>
        //   infp : adresse du fichier source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ////////////////////////////////////////////////////////////////////////////

        String line_duplic = line.substring(line.indexOf(">") + 1); //ON RECUPERE LE TEXTE APRES LA MARQUE
        traite_texte(line_duplic,logo,infp,outfp,mark);
    }

    /*****************************************************************************
    ** FONCTION D'ELEMENT DE LISTE
    *****************************************************************************
    */

    public void elem_liste(String line, SrbInputStream infp, LogoEpsf logo,
             SrbOutputStream outfp, int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <ELSTD>
        //   infp : adresse du fichier source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        /////////////////////////////////////////////////////////////////////////////

        String line_duplic = line.substring(line.indexOf(">") + 1); //ON RECUPERE LE TEXTE APRES LA MARQUE
        traite_texte(line_duplic,logo,infp,outfp,mark);
    }

    /*****************************************************************************
    ** FONCTION D'INITIALISATION DU TABLEAU
    *****************************************************************************
    */

    public void init_tableau(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp,
             int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line  : adresse de la chaine de caracteres contenant la marque <TABCUT>
        //   infp  : adresse du fichier de donnees source
        //   logo  : Logo d'ouverture
        //   outfp : fichier de sortie
        //   mark  : inutilisé
        // PARAMETRE DE SORTIE: NEANT
        ///////////////////////////////////////////////////////////////////////////////

        return;
    }

    /*****************************************************************************
    ** FONCTION DE TITRE DE TABLEAU
    *****************************************************************************
    */

    public void titre_tab(String line, SrbInputStream infp, LogoEpsf logo,
            SrbOutputStream outfp, int mark) {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <TABTIT>
        //   infp : adresse du fichier source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ////////////////////////////////////////////////////////////////////////////

        outfp.write("\t");
        // The leading tab puts the table title one cell to the right.
        String line_duplic = line.substring(line.indexOf(">") + 1); //ON RECUPERE LE TEXTE APRES LA MARQUE
        // Passes null for the logo and input stream. traite_texte reads neither.
        traite_texte(line_duplic,null,null,outfp,mark);
    }


    /*****************************************************************************
    ** FONCTION POUR REMPLACER LE CARACTERE cherche PAR LE CARACTERE remplace DANS
    ** LA CHAINE chaine, PUIS AJOUTER UN SAUT DE LIGNE
    *****************************************************************************
    */

    public String rempl_car(String chaine, char cherche, char remplace)
    {
        // PARAMETRE D'ENTREE : 
        //    chaine : adresse de la chaine de caractere a traiter
        //    cherche : caractere a chercher
        //    remplace : caractere de remplacement
        // PARAMETRE DE SORTIE : la chaine modifiee
        char[] tab = chaine.toCharArray();
        // Swaps every occurrence in place, then adds one "\n". For "a\nb\n" with '\n'→'\t' the
        // result is "a\tb\t\n", one spreadsheet row.
        for(int i=0;i<chaine.length(); i++){
                if(tab[i]==cherche) tab[i]=remplace;
        }
        String local_chaine = new String(tab);
        local_chaine = local_chaine.concat("\n");
        return local_chaine;
    }

    /*****************************************************************************
    ** FONCTION DE TITRE DE COLONNE
    *****************************************************************************
    */

    public void titre_col(String line, SrbInputStream infp, LogoEpsf logo,
            SrbOutputStream outfp, int mark) {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <TABCOL>
        //   infp : adresse du fichier source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ///////////////////////////////////////////////////////////////////////////////

        int i = 0;
        // buf holds the current column line. bufsort builds the header row. ptmp and ptitresuite
        // hold the part of the header repeated for each extra cut.
        String buf = new String("");
        String pbuf = new String("");
        String bufsort= new String("");
        String ptmp = new String("");
        String ptitresuite = new String("");
        int pos_courante = infp.ftell();


        // Reset on every header. cellule relies on these values for the rows that follow.
        nombre_col = 0;
        nombre_col_nul = 0;
        pres_ligne_vide = 1;
        buf = new String(line);
        pbuf = new String(line);
        // Each pass reads one more input line. The loop stops at the first line that is not a
        // <TABCOL> mark, and that line is not processed here.
        while (indice_marque(buf) == IND_TABCOL) {
        buf = buf.substring(buf.indexOf(">")+1);

                //ON COMPTE LE NOMBRE DE COLONNE
                if (nombre_col == 0)
                        bufsort = new String(buf);
                else {
                        // Each column text still ends in "\n". rempl_car later turns these into
                        // tab separators.
                        bufsort = bufsort.concat(buf);
                }

                        // TEST DE LA COLONNE VIDE
                        if( (buf.indexOf("Number of the cut") != -1) ||
                                        (buf.indexOf("Numero de la coupe") != -1)) {
                                // A cut-number column counts as an empty column. It also makes
                                // cellule use ordre_cut, not ordre_cut + 1, groups per row.
                                nombre_col_nul++;
                                pres_ligne_vide = 0;
                        }

                        // A cut-occurrence column is also dropped from repeated cut groups, but it
                        // does not change pres_ligne_vide.
                        if( (buf.indexOf("Occurrence de la coupe") != -1) ||
                                        (buf.indexOf("Occurrence of the cut") != -1) ) {
                                nombre_col_nul++;
                        }

                        nombre_col = nombre_col + 1;

                        // Reads the next line and adds back the "\n" that readLine removed, so
                        // each column text ends the same way.
                        buf = new String(pbuf);
                        pos_courante = infp.ftell();
                        buf = infp.readLine();
                        buf = buf.concat("\n");
        }
        infp.fseek(pos_courante);

        // GESTION DES COUPES //
        if (ordre_cut>0) {
                //LA SUPPRESSION DE LA PREMIERE COLONNE SI ELLE EST VIDE //
                if (nombre_col_nul > 0) {
                        //LIGNE DE COUPE POUR EXCEL
                        ptmp = bufsort.substring(bufsort.indexOf("\n")+1);
                        // Removes the first nombre_col_nul column titles, one "\n" field each, so
                        // repeated groups hold only the data columns.
                        for (i=0;i<nombre_col_nul-1;i++)
                                    ptmp = ptmp.substring(ptmp.indexOf("\n")+1);
                }
                else {
                        // With no empty columns, each repeat copies the whole header.
                        ptmp = new String(bufsort);
                }

                //DUPLICATION DE LA LIGNE DE COUPE
                ptitresuite=new String(ptmp);
         
                // The first group is already in bufsort, so ordre_cut - 1 copies are added.
                // Headers "Numero de la coupe\nX\nY\n" with ordre_cut = 3 give
                // "Numero…\nX\nY\nX\nY\nX\nY\n".
                for (i=0;i<ordre_cut-1;i++) {
                        bufsort = bufsort.concat(ptitresuite);
                }
                //FIN DE LA DUPLICATION

        }

        //Gestion des tabulations dans une chaine de caractere
        //pour l'insertion dans la feuille excel
        bufsort = rempl_car(bufsort,'\n', '\t');

        // Written as one tab-separated row ending in a single newline.
        outfp.write(bufsort);
    }

    /*****************************************************************************
    ** FONCTION DE CELLULE
    *****************************************************************************
    */

    public void cellule(String line, SrbInputStream infp, LogoEpsf logo,
             SrbOutputStream outfp, int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <TABCEL>
        //   infp  : adresse du fichier de donnees source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ////////////////////////////////////////////////////////////////////////////

        int num_col = 0;
        // num_col counts cells in the current output row. col_ds_ligne counts cells within the
        // current group of nombre_col.
        int col_ds_ligne= 0 ;
        int max_col = 0;
        String buf = new String("");
        String pbuf = new String("");
        String bufsort = new String("");
        // Last read position. It is restored after the loop.
        int pos_courante = infp.ftell();

        // Cells per output row. With nombre_col = 3 and ordre_cut = 2 this is 9 when
        // pres_ligne_vide is 1 and 6 when it is 0. With no cut (ordre_cut < 0) it is 3.
        if(( ordre_cut >= 0 ) && (pres_ligne_vide == 1)){
                max_col = (ordre_cut + 1)*nombre_col;
        } else {
            // With ordre_cut = 0 and pres_ligne_vide = 0, max_col is 0, and num_col never equals
            // it.
            if(ordre_cut>=0)
               max_col = ordre_cut*nombre_col;
            else
                max_col = nombre_col;
        }

        buf = new String(line);
        pbuf = new String(line);
        // Reads consecutive <TABCEL> lines, one cell each, until a line holds another mark.
        while(indice_marque(buf) == IND_TABCEL) {
            	buf = buf.substring(buf.indexOf(">")+1);
                num_col = num_col + 1;
                col_ds_ligne = col_ds_ligne + 1;

                // The first cell of each row is always kept. It starts a new row buffer.
                if (num_col == 1)
                	bufsort = new String(buf);
                else {
                    // Without cuts every cell is kept. With cuts, the first nombre_col_nul cells
                    // of each later group are dropped, matching the header columns that titre_col
                    // removed.
                    if ((ordre_cut < 0) || (num_col < nombre_col) ||
                    (ordre_cut > 0 && col_ds_ligne > nombre_col_nul)){ 

                        bufsort = bufsort.concat(buf);

                    }
                }

                // The row is written only once max_col cells are read. Cells left over at the end
                // of the block are not written.
                if (num_col == max_col){
                    //Gestion des tabulations et des sauts de ligne
                    bufsort=rempl_car(bufsort,'\n','\t');

                    outfp.write(bufsort);

                    // Both counters restart for the next row.
                    num_col = 0;
                    col_ds_ligne = 0;
                }

                // Wraps the position inside a group, so the empty-column test applies again to
                // each group.
                if (col_ds_ligne == nombre_col)
                col_ds_ligne = 0;
                buf = new String(pbuf);
                // Records the position before this read. On exit the stream is set back to the last
                // recorded position.
                pos_courante = infp.ftell();
                buf = infp.readLine();
                buf = buf.concat("\n");
        }
        // Moves the input back to the position recorded before the last readLine in the loop.
        infp.fseek(pos_courante);
    }

    /*****************************************************************************
    ** FONCTION DE TRAIT DE TABLEAU
    *****************************************************************************
    */

    public void trait(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp,
             int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <TABTRT>
        //   infp  : adresse du fichier de donnees
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ////////////////////////////////////////////////////////////////////////////

        return;

    }

    /*****************************************************************************
    ** FONCTION DE FIN DE TABLEAU
    *****************************************************************************
    */

    public void fin_tableau(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp,
             int mark)
    {
        // PARAMETRE D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <ENDCUT>
        //   infp  : adresse du fichier de donnees source
        //   logo : adresse du logo d'ouverture
        //   outfp : adresse du fichier de sortie
        //   mark : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ///////////////////////////////////////////////////////////////////////////////

        return;

    }

    /*****************************************************************************
    ** FONCTION DE RETOUR CHARIOT
    *****************************************************************************
    */

    public void retour_chariot(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
        // PARAMETRE D'ENTREE :
        //   line  : adresse de la chaine de caractere
        //   logo  : adresse du logo d'ouverture
        //   ficfp : adresse du fichier de sortie
        //   ord   : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ////////////////////////////////////////////////////////////////////////////

        // RIEN A FAIRE POUR EXCEL
        return;
    }

    /*****************************************************************************
    ** FONCTION DE PARAGRAPHE CENTRE
    *****************************************************************************
    */

    public void paracent(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
        // PARAMETRE D'ENTREE :
        //   line  : adresse de la chaine de caractere contenant la marque <PARACENTER>
        //   logo  : adresse du logo d'ouverture
        //   ficfp : adresse du fichier de sortie
        //   ord   : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        //////////////////////////////////////////////////////////////////////////////

        // RIEN A FAIRE POUR EXCEL
        return;
    }

    /*****************************************************************************
    ** FONCTION DE SAUT DE LIGNE
    *****************************************************************************
    */

    public void saut_ligne(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
        // PARAMETRES D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <SPALIN>
        //   logo : adresse du logo d'ouverture
        //   ficfp : adresse du fichier de sortie
        //   ord : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        /////////////////////////////////////////////////////////////////////////////

        int i;
        // Count of newlines taken from the number after the mark.
        int nbr_sauts;

        String line_duplic = new String(line); //DUPLICATA DE line
        // Keeps the text between the first space and the first "\n". "<SPALIN> 2\n" gives "2", so
        // two newlines are written. A line without a number throws NumberFormatException.
        line_duplic = line_duplic.substring(line_duplic.indexOf(" ") + 1);
        line_duplic = line_duplic.substring(0,line_duplic.indexOf("\n"));
        nbr_sauts = Integer.parseInt(line_duplic);
        for (i = 0; i < nbr_sauts; i++) {
                ficfp.write("\n"); //ECRITURE DU SAUT DE LIGNE
        }
    }

    /*****************************************************************************
    ** FONCTION DE SAUT DE PAGE AVEC MARQUE
    *****************************************************************************
    */

    public void saut_page(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
        // PARAMETRES D'ENTREE :
        //   line : adresse de la chaine de caractere contenant la marque <SPAPAG>
        //   logo : adresse du logo d'ouverture
        //   ficfp : adresse du fichier de sortie
        //   ord : inutilisé
        // PARAMETRE DE SORTIE : NEANT
        ////////////////////////////////////////////////////////////////////////////

        // RIEN A FAIRE POUR EXCEL
        return;
    }

    /*****************************************************************************
    ** FONCTION PRINCIPALE DU PROGRAMME
    *****************************************************************************
    */

    public ListProcessorExcel(SrbInputStream in, String proprietyString, String outputFileName) {
        
        //CONSTANTES INDISPENSABLES POUR LE PREPROCESSOR
        IND_TABDEF = 12; // INDICE DE LA MARQUE <TABLEAU (DEFBLOCK) //

        // Mark indices the shared preprocessing reads. They are set before any input is parsed.
        IND_CWIDTH = 13;

        // ind_mar indexes the mark table. ind_ord indexes the order table.
        int ind_mar=0; //INDICE DE LA MARQUE
        int ind_ord=0; //INDICE DE L'ORDRE
        numpage = 1;

        // Fills every slot of the shared tables before use, so later code reads empty strings or
        // fresh objects instead of null.
        for (int i=0; i<50;i++) config[i] = new String("");

        ////////////////////////////////////////////////
        for(int i=0;i<NBRE_MAX_COL; i++){
            just[i] = new String("");
            tabcol[i] = new String("");
            tab_pol[i] = new pol();
        }

        for(int i = 0; i<TAY_TABORDRE; i++){
            tab_ordre[i] = new ord();
        }

        for(int i=0; i<TAY_OPTIONS; i++){
            tab_marque[i] = new mark();
        }

        for(int i=0;i<NBRE_MAX_COL; i++){
            for(int j=0; j<50;j++){
                flag_jump[i][j] = new String("");
            }
        }
        ////////////////////////////////////////////////
        File corfp;
        // The font map is read from <cecilia.export.postprocessors>/Lists/Excel/corresp. If it is
        // missing, a message is printed and the constructor returns before any output file is
        // created.
        if((corfp = new File(System.getProperty("cecilia.export.postprocessors")+"/Lists/Excel/corresp")).exists() == false){
            System.out.println("Erreur fichier police : corresp");
            return ;
        }
        File sorfp = new File(outputFileName);
        
        //DEFINITION DE LA COLONNE DE FOND DE PAGE
        fond_de_page = 0;
        
        //LECTURE DU FICHIER DE CONFIGURATION DES POLICES DE CARACTERES
        try {            
            // Read and parse errors are ignored, so conversion goes on with whatever lit_struct
            // stored.
            BufferedReader in_polfp = new BufferedReader(new FileReader(corfp));
            lit_struct(in_polfp); //STOCKE LES DIFFERENTES CARACTERISTIQUES DE LA POLICE 
            in_polfp.close();
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }
        
        SrbOutputStream out = null;
        try{
            // The property string is always the first line of the output. An IOException here
            // leaves out as null.
            out = new SrbOutputStream(new FileWriter(sorfp));
            out.write(proprietyString + "\n");
        } catch (IOException ex){            
        }

        String line; //CHAINE DE CARACTERE LUE DANS LE FICHIER D'ENTREE
        while ((line = in.readLine()) != null) {
            // readLine drops the line end. Adding "\n" back lets handlers such as saut_ligne, and
            // the substring parsing, find it.
            line = line.concat("\n");
            
            // Orders are tested before marks. A line that matches an order index of 5 or more, up
            // to TAY_TABORDRE, matches no case and produces no output.
            if((ind_ord = traite_ordre(line)) >= 0){
                if(ind_ord<TAY_TABORDRE){
                    switch (ind_ord) {
                        case 0:
                            saut_ligne(line,null,out,ind_ord);                              
                            continue;
                        case 1:
                            retour_chariot(line,null,out,ind_ord);
                            continue;
                        case 2:
                            paracent(line, null, out, ind_ord);
                            continue;
                        case 3:
                            car_tab(line, null, out, ind_ord);
                            continue;
                        case 4:
                            saut_page(line, null, out, ind_ord);
                            continue;
                    }
                }
            } else {
                // Document framing marks are skipped and write nothing.
                if(( line.indexOf("<GDOC") !=-1) || (line.indexOf("<DOCNUM>")!=-1)
                        || (line.indexOf("<BODY>")!=-1) || (line.indexOf("<UL>")!=-1)
                        || (line.indexOf("<EUL>")!= -1)|| (line.indexOf("<EGDOC>")!= -1)){

                } else if(reconnait_marque(line)){
                    if(((ind_mar = indice_marque(line)) >= 0)
                            && (ind_mar < TAY_NOMMARQUES)){
                        // Handlers for cases 8 and 9 read more lines from in themselves, so the
                        // next pass of this loop starts after their block.
                        switch (ind_mar) {
                            case 0:
                                titregen(line, in, null, out, ind_mar);
                                continue;

                            case 1:
                                titrepar0(line, in, null, out, ind_mar);
                                continue;

                            case 2:
                                titrepar1(line, in, null, out, ind_mar);
                                continue;

                            case 3:
                                titrepar2(line, in, null, out, ind_mar);
                                continue;

                            case 4:
                                paragraphe(line, in, null, out, ind_mar);
                                continue;

                            case 5:
                                elem_liste(line, in, null, out, ind_mar);
                                continue;

                            case 6:
                                init_tableau(line, in, null, out, ind_mar);
                                continue;

                            case 7:
                                titre_tab(line, in, null, out, ind_mar);
                                continue;

                            case 8:
                                titre_col(line, in, null, out, ind_mar);
                                continue;

                            case 9:
                                cellule(line, in, null, out, ind_mar);
                                continue;

                            case 10:
                                trait(line, in, null, out, ind_mar);
                                continue;

                            case 11:
                                fin_tableau(line, in, null, out, ind_mar);
                                continue;
                        }

                        // A known mark index with no case here is written as text, with its mark
                        // removed.
                        traite_texte(line, null, null, out, ind_mar);
                        continue;
                    }
                    traite_texte(line, null, null, out, ind_mar);
                    continue;
                }
                else traite_texte(line, null, null, out, ind_mar);
            }
        }

        // Flushes before closing both streams.
        out.flush(); //ON FORCE L'ECRITURE
        in.close();
        out.close();
    }
}
