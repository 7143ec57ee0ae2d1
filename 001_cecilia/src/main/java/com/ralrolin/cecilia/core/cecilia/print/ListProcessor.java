package com.ralrolin.cecilia.core.cecilia.print;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds the state of one print run as public fields shared by the handlers below; most handlers
 * take the same argument list so they can be called the same way.
 */
class ListProcessor {
  
  public Vector tabmat = new Vector();
  public boolean flag_mat = false;

  public int 
    min(int i,int j){ if (i<j) return(i); else return(j);} 
  public double
    min(double i,double j){ if (i<j) return(i); else return(j);}
  
  
  public static int MAX=16000;
  
  public static int  TAYLIGN=2048;
  
  public static int  NBRE_MAX_COL=30;
  
  public static int  MARKOUV= '<';
  
  public static int  MARKFER= '>';
  
  public static int  POINT= '.';
  
  public static int  RETOUR = 0x0B;
  
  public static int  BLANC = ' ';
  
  public static int  APOS = '\'';
  
  /* DEBUT : symboles */
  public static int  CARREP = 'c';
  public static int  LOSANGEP ='b';
  public static int  ROND = 'a';
  public static int  LOSANGEV = 'e';
  public static int  CARREV = 'd';
  public static int  CERCLE = 'f';
  /* FIN : symboles */
  
  public static int  ESC = 27;
  
  public static int  TAY_TABORDRE= 7;
  
  public static int  TAY_NOMMARQUES= 19;
  
  public static int  TAY_OPTIONS= 28;
  
  /**
   * The IND_ values are indices in tab_marque that come right after the TAY_NOMMARQUES entries: 19
   * to 27, which stays under TAY_OPTIONS (28).
   */
  public int  IND_TABDEF= ListProcessor.TAY_NOMMARQUES;
  
  public int  IND_CWIDTH= ListProcessor.TAY_NOMMARQUES + 1;
  
  public int  IND_ALIGN= ListProcessor.TAY_NOMMARQUES + 2;
  
  public int  IND_SOUL= ListProcessor.TAY_NOMMARQUES + 3;
  
  public int  IND_FINSOUL= ListProcessor.TAY_NOMMARQUES + 4;
  
  public int  IND_GRAS= ListProcessor.TAY_NOMMARQUES + 5;
  
  public int  IND_FINGRAS= ListProcessor.TAY_NOMMARQUES + 6;
  
  public int  IND_SOULGRAS= ListProcessor.TAY_NOMMARQUES + 7;
  
  public int  IND_FINSOULGRAS= ListProcessor.TAY_NOMMARQUES + 8;

  
  public  int
    deborde, 
    compteur, 
    indice_text;

  public  char
    _tab,
    antislash = '\\';


  public  int[] 
    tabulation = new int[ListProcessor.NBRE_MAX_COL]; /* positions des tabulations de la ligne */
  public  int 
    ind_tabu = 0;  /* indice du tableau tabulation */

  public  int 
    numpage = 0,
    nb_total_page= 1,
    posnumpage,
    numligne = 0,
    numcar = 0,
    saut,
    flag_souligne= 0,
    parag_1= 0,
    parag_2= 0;

  public  int 
    tableau = 0;

  public  String
    config[] = new String[50]; /* lignes de configuration lues par lit_struct */

  public  int
    nb_car_ligne,
    liste=0;


  public  String
    just[]= new String[ListProcessor.NBRE_MAX_COL];

  public  int[]
    largeur_col= new int[ListProcessor.NBRE_MAX_COL]; /* largeur des colonnes */
  public  int
    nombre_col, 
    somme;
  public  String
    tabtit= new String(""),
    tabcol[]= new String[ListProcessor.NBRE_MAX_COL];/* titres des colonnes */
  public  int[]
    tab_tabul= new int[ListProcessor.NBRE_MAX_COL+1];/*tableau donnant la position en nbre de car de chaque colonne*/
  public  String
    tampon_tab= new String("");
  public  String
    flag_jump[][] = new String[ListProcessor.NBRE_MAX_COL][50];  	/* cela suppose qu'il ne peut y
						 	   avoir + de 50 flag_jumps par ligne */ 
  public  int
    nb_jump;
  public  int
    _numcol,
    _numrang,
    _numcellule;
  
  public  String 
    police_tit = new String(""), 
    securite= new String(""),
    titre= new String(""),
    date= new String(""),
    docnum= new String("");
  
  class 
    ord { public String ordreSRB = new String("");
    public String ordrecomPCL = new String("");};
    /**
     * The ord, mark and pol slots start out null; lit_struct writes to the fields of existing
     * elements, so each slot must hold an object before it is called.
     */
    public ord[] tab_ordre = new ord[ListProcessor.TAY_TABORDRE] ;

   class mark{ 
    public String markSRB= new String("");
    public String markcomPCL= new String("");};
    public mark[] tab_marque = new mark[ListProcessor.TAY_OPTIONS];

   class pol {
    public String code= new String("");
    public String taille= new String("");
    public String type= new String("");
    public String nb_carP= new String("");
    public String nb_carL= new String("");};
    public pol[] tab_pol = new pol[ListProcessor.NBRE_MAX_COL];
    public int indice_pol;
    
  public  int
    fond_de_page= 0;   
  public String
    logo_entete=null;
  public int 
    paragraph= 0;

  /*pour la gestion des simuls */
  public SrbInputStream Scribe;  /* fichier tampon */
  public String 
    oldbuf= new String(""),
    oldbuf2= new String("");
  public int 
    debtablign_in= 0,
    debtablign_out= 0,
    debtablign_inold= 0,
    debtablign_outold= 0,
    debtab_in= 0,
    debtab_out= 0;
  public int 
    numligneold,
    numlignedebtab;

  public  int
    jmp_etat = 0;      /* variable necessaire pour l'implementation de
                            longjmp et de setjmp */
  
  
  
  
class ParaMat
 {
     /*------Representation de l'objet original-----*/

     private String _label;	// Entree originale

      
     /*------------Constructors------------*/

     ParaMat(int n, String label, int page)
     {
       // With _tab ';', label "Intro" and page 3 this gives ";Intro;3"; with n 2 it gives
       // ";;Intro;3".
       _label = new String(_tab + label + _tab + page);
       if (n == 2)
           _label = new String(_tab + _label);
     }

     /*------------Constructor------------*/

     ParaMat(int n, String label)
     {
	_label = new String(label);
       if (n == 2)
           _label = new String(_tab + _label);
     }

     /*------------getLabel------------*/

     public String getLabel()
     {
       return(_label);
     }

     
 
 };
  
  
  // System functions for C compatibility
  
  public void longjmp(int value)
    {jmp_etat=value;}
  /**
   * Returns the value last given to longjmp and clears it, so a second call returns 0.
   */
  public int setjmp()
    {int returnValue=jmp_etat;
    jmp_etat=0;
    return returnValue;};
    
  
  
  
/**************************************************************************************/
/*******   DECLARATION FICTIVE DES FONCTIONS INDEPENDANTES DE L'IMPLANTATION!!!   *****/
/**************************************************************************************/


/*   NOM   :  recopie_fichier
 *
 *   ROLE  :  lit le fichier source ligne par ligne et les recopie sur le fichier de sortie
 *	      s'arrete a la fin du fichier source
 *
 *   PRE   :  sourcefp est un pointeur sur un fichier ouvert existant en lecture
 *	      destinefp existe aussi, vide ou non (si vide : creation du fichier)
 *
 *   POST  :  il est ouvert l'un en ecriture et l'autre en lecture et leur contenu a ete recopie
 *									*/

public void recopie_fichier (BufferedReader sourcefp, SrbOutputStream destinefp)
{ 
  String line;
  
  try {  
    // Each line is written with "\n" whatever its original end; a read error stops the copy
    // without notice.
    while((line = sourcefp.readLine()) != null)
      destinefp.write(line + "\n");
  } 
  catch (IOException e) { };
}




/*   NOM   :  sup_parenth
 *
 *   ROLE  :  remplace les ")" par "\)" de meme pour "("
 *
 *   PRE   :  stringin est une ligne de texte
 *
 *   POST  :  cette ligne a ete copie mais tous les car. ")" ou "("
 *	      sont precedes d'un "\"
 *									*/


public String sup_parenth(String stringin)
{
  int position; 	/* variable dans laquelle est memorisee la valeur de retour de indexof pour la chaine en cours */
  
  /* stringout: chaine de travail dans laquelle est concatene stringin */
  String stringout = new String("");
  
  // Opening parentheses are escaped in a first pass and closing ones in a second; each pass keeps
  // only the text after the match, so an added backslash is never scanned again. "f(x)" gives
  // "f\(x\)".
  while((position = stringin.indexOf("(")) != -1)
    { 
      stringout = stringout.concat(stringin.substring(0,position) + antislash +"(");
      stringin=stringin.substring(position + 1);
      
    };
  
  stringout = stringout.concat(stringin);
  stringin = new String(stringout);
  stringout = new String("");
  
  while((position = stringin.indexOf(")")) != -1)
    {       
      stringout = (stringout.concat(stringin.substring(0,position) + antislash + ")"));
      stringin=stringin.substring(position + 1);
    };
  
  /* stringin est le reste de la ligne (a partir de la position courante) */
  stringout = (stringout.concat(stringin));
  
  return stringout;
}
  



/*   NOM   :  lit_struct
 *
 *   ROLE  :  lit dans le fichier source les noms des differents ordres; formatage...
 *
 *   PRE   :  structfp est un pointeur sur un fichier ouvert existant en lecture
 *
 *   POST  :  le tableau des ordres equivalents est remplit
 *	      les autres varibles liees a l'entete et a la structure du fichier ont ete affectees 
 *									*/

public void lit_struct(BufferedReader structfp)
{ 
  String line;  /* tampon contenant une ligne de lecture */
  int position, indice;
  
  try{
    /* definition de l'equivalence des ordres : remplissage du tableau tab_ordre*/
    if((line = structfp.readLine()).indexOf("equivalent") != -1)
      {       	  
	// The file must contain a line starting with "tab_ordre"; lines before it are skipped.
	for(line = structfp.readLine(); line.indexOf("tab_ordre") != 0; line = structfp.readLine());
	for(indice=0, line = structfp.readLine(); line.indexOf("fin_tab_ordre") != 0; line = structfp.readLine())
	  if((line.indexOf("*")) != 0)
	    {
	      // The order code is the text before the first blank and its equivalent is everything
	      // after it.
	      position = line.indexOf(" ");
	      tab_ordre[indice].ordreSRB = new String(line.substring(0,position));
	      tab_ordre[indice].ordrecomPCL = new String(line.substring(position+1));
	      indice++;
	    };
      	
	
	/* definition de l'equivalence des marques : remplissage du tableau  */
	for(line = structfp.readLine(); line.indexOf("tab_marque") != 0; line = structfp.readLine());
	for(indice=0, line = structfp.readLine(); line.indexOf("fin_tab_marque") != 0; line = structfp.readLine())
	  if((line.indexOf("*")) != 0)
	    {
	      position = line.indexOf(" ");
	      tab_marque[indice].markSRB = new String(line.substring(0,position));
	      tab_marque[indice].markcomPCL = new String(line.substring(position+1));
	      indice++;
	    };
      };
    /* definition des polices : remplissage du tableau tab_pol*/
    if((line.indexOf("corpolice")) != -1)
      {
	for(indice=0, line = structfp.readLine(); line.indexOf("fin") == -1; line = structfp.readLine())
	{
	  if((line.indexOf("*")) != 0)
	    {
	      position = line.indexOf(" ");
	      // Fields are separated by runs of blanks: code, taille, type, nb_carP, then nb_carL
	      // takes the rest of the line.
	      tab_pol[indice].code = new String(line.substring(0,position));line = line.substring(position+1);
	      while((position = line.indexOf(" ")) == 0) line=line.substring(position+1);
	      tab_pol[indice].taille = new String(line.substring(0,position));line = line.substring(position+1);
	      while((position = line.indexOf(" ")) == 0) line=line.substring(position+1);
	      tab_pol[indice].type = new String(line.substring(0,position));line = line.substring(position+1);
	      while((position = line.indexOf(" ")) == 0) line=line.substring(position+1);
	      tab_pol[indice].nb_carP = new String(line.substring(0,position));line = line.substring(position+1);
	      while((position = line.indexOf(" ")) == 0) line=line.substring(position+1);
	      tab_pol[indice].nb_carL = new String(line);
	      indice++;
	    }
	}
      }
    else
      {
	/* lecture de la configuration : remplissage du tableau config*/
	for(indice=1; (line = structfp.readLine()) != null; )
	  if((line.indexOf("*")) != 0)
	    {
	      config[indice] = new String(line);
	      indice++;
	    }
      }
  } 
  catch (IOException e) {};
}




/*   NOM   :  reconnait_marque
 *
 *   ROLE  :  teste si un ligne comporte une des marques connues
 *
 *   PRE   :  line est une ligne lue precedemment
 *									*/

public boolean reconnait_marque (String line)
{ 
  int position_markouv , position_markfer;
  
  String mark;
  
  // Uses the first '<' and the first '>' of the line; the tested mark includes both brackets.
  if(((position_markouv = line.indexOf("<")) != -1) && ((position_markfer = line.indexOf(">")) != -1))
    {  
      if((position_markouv < position_markfer))
	{ mark = line.substring(position_markouv, position_markfer+1);
	for(int i = 0; i < tab_marque.length; i++)  
	  if(mark.equals(tab_marque[i].markSRB))
	    {     
	      paragraph = 0;	   
	      return true;
	    };
	};
    };
  
  return false;
      
}




/* NOM:  reset_imp
*
* ROLE: permet de remettre l'imprimante dans un etat coherent en envoyant une reinitialisation
*/

public void reset_imp(SrbOutputStream outfp, BufferedReader speciaux, BufferedReader encapsul)
{
  //cette fonction n'a pas d'equivalent Java
}




/*   NOM   :  posx
 *
 *   ROLE  :  calcule l'abscisse du point situe au numcol eme caractere
 *
 *   PRE   :  config[2] contient la largeur de la page et nb_car_ligne est connu
 *
 *   POST  :  une valeur  est retournee en points decimaux
 *									*/
public int posx(int numcol)
{ 
  int offset;
  
  /* nb_car_ligne est fonction de la police */	
  
  if (numcol!=0)
    offset = (int) (((Float.parseFloat(config[2])) / nb_car_ligne) * numcol); 
  else 
    offset = 0;
    
  return (offset);
}




/*   NOM   :  centrage
 *
 *  ROLE  :  centre la chaine courante
 *
 *  PRE   :  taille est la largeur de la chaine en caracteres
 *
 *  POST  :  le point a partir duquel, la chaine peut s'ecrire afin d'etre centree est renvoye
 *									*/

public int centrage(int taille)
{ 
  int	offset;	    /* point a partir duquel s'ecrit la ligne pour qu'elle soit centree */

  // Half the space left beside the string: width 2000, 80 characters, taille 20 gives (2000 - 500)
  // / 2 = 750.
  offset = (int) (( ((float) posx(nb_car_ligne) - posx(taille)) ) / 2.0); 
    /* en points */

  return (offset);
}




/*   NOM   :  marges
 *
 *   ROLE  :  definie les marges litterale du texte en caractere et non en points
 *
 *   PRE   :  on est en MODE_FORMAT alors il faut tenir compte des marges
 *									*/

public void marges(SrbOutputStream outfile)
{
}




/*   NOM   :  saut_de_ligne
 *
 *   ROLE  :  effectue un saut de ligne dans le fichier de sortie
 *
 *   PRE   :  le fichier de destination existe et est ouvert
 *
 *   POST  :  la position du curseur dans le fichier destination a ete incremente d'une ligne
 *									*/

public void saut_de_ligne(SrbOutputStream outfile, int nombre)
{   
}




/*   NOM   :  tire_trait
 *
 *   ROLE  :  effectue un trait
 *
 *   PRE   :  le fichier de destination existe et est ouvert
 *
 *   POST  :  la position du curseur dans le fichier destination a ete incremente
 *	      du nombre de caractere necessaire
 *									*/

public void tire_trait(SrbOutputStream outfile)
{
  
  
  
}




/*   NOM   :  change_police
 *
 *   ROLE  :  permet de changer de police, les retour charriot et les sauts de lignes sont geres a l'exterieur
 *
 *   PRE   :  le fichier de destination existe et est ouvert, il en va de meme du fichier de configuratiosn
 *	      police est un text de la forme wwwxxxt ou
 *		- la premiere partie wwwxxx specifie quelle type de police est demandee
 *		- le dernier caractere decrit le style
 *
 *   POST  :  jusqu'au prochain changement ou fin du fichier, le style indique sera utilisee
 *									*/

public void change_police(SrbOutputStream outfile, String police)
{
}




public void bas_de_page (SrbOutputStream outfile)
{
  // cette fonction n'a pas d'equivalent java
}




/*   NOM   :  haut_de_page
 *
 *   ROLE  :  met un entete SIMPLIFIE a chaque passage a une nouvelle page
 *
 *   PRE   :  le fichier de destination existe et est ouvert
 *
 *   POST  :  la position du curseur dans le fichier destination a ete incremente
 *	      du nombre de caractere necessaire
 *									*/

public void haut_de_page(LogoEpsf logo, SrbOutputStream outfile)
{
}




/*   NOM   :  entete
 *
 *   ROLE  :  recopie le fichier d'entete et calcule la place exact que l'entete peut tenir
 *
 *   PRE   :  infile  ouvert
 *              outfile ouvert
 *
 *   POST  :  position du curseur dans le fichier source ouvert en lecture
 *              position du curseur dans le fichier destination a ete incremente
 *									*/

public void entete(SrbInputStream infile, SrbOutputStream outfile)
{
}




/*   NOM   :  saut_de_page
 *
 *   ROLE  :  permet de passer a une nouvelle page
 *
 *   PRE   :  le fichier de destination existe et est ouvert
 *
 *   POST  :  le compteur de page est incremente, la marge est retablie
 *									*/

public void saut_de_page(LogoEpsf logo, SrbInputStream infile, SrbOutputStream outfile)
{	
}




/*   NOM   :  traite_ordre
 *
 *   ROLE  :  traite l'ordre courant
 *
 *   PRE   :  ordre est une chaine de caractere contenu dans la ligne lue
 *
 *   POST  :  la valeur (>=0) de l'indice de ordre correspondant
 *              plus un, si l'ordre est inconnu
 *              -1 si ce n'est pas un ordre
 *									*/

public int traite_ordre(String ordre)
{
  int	indice_tab;    // indice de parcours du tableau tab_ordre 
  boolean trouve;
  String ordreCmp;
  
  trouve=false;
  indice_tab=0;
  
  // An order starts with '.' and has a two-letter code followed by a blank, e.g. ".sl 2" gives
  // "sl"; the line must be at least four characters long.
  if ((ordre.indexOf(".")) == 0)

    if (ordre.length() > 3 && ordre.toCharArray()[3] == ' ')// cas d'un vrai ordre
    {

      // ^^^^ recherche de l'ordre dans le tableau tab_ordre ^^^^
      ordreCmp = ordre.substring(1,3);
      
      while ((indice_tab < TAY_TABORDRE) && (!trouve))
      { trouve = ordreCmp.equals(tab_ordre[indice_tab].ordreSRB);
	if (!trouve) indice_tab++;
      };	     
      
      paragraph = 0;

      // An unknown code leaves indice_tab at TAY_TABORDRE, so the result is 8, never a valid slot.
      if (trouve) return indice_tab;
      else return indice_tab + 1;
    }
    else return -1;
  else return -1;
}




/*   NOM   :  indice_marque
 *
 *   ROLE  :  cherche si la marque passee en argument est connue
 *
 *   PRE   :  line est une chaine de caractere comportant une marque
 *
 *   POST  :  l'indice du tableau tab_marque ou la marque apparait, -1 sinon
 *
 *   COMMENTAIRE
 *
 *	    "<"    : une marque existe et se termine par ">"
 *	    "<"    : une marque existe et se termine par " "
 */

public int indice_marque (String line)
{  
  int	indice_tab = 0, //indice de parcours de la table des marques: tab_marque 
    position_markouv , 
    position_markfer , 
    blanc ;
  boolean trouve = false;
  String mark = "";
  
  // Without '<' the mark is taken from the start of the line.
  position_markouv = line.indexOf("<");
  if ( position_markouv == -1)
    position_markouv = 0;
  
  position_markfer = line.indexOf(">");
  blanc = line.indexOf(" ");

  // The mark ends at '>' inclusive when no blank comes before it, otherwise just before the blank:
  // "<cwidth '10 '>" gives "<cwidth".
  if((blanc == -1) || (blanc > position_markfer))                                           
    {
      if(position_markfer > position_markouv) 
	mark = line.substring(position_markouv, position_markfer+1);    
    }
  else
    {
      if(blanc > position_markouv) mark = line.substring(position_markouv,blanc);
    };
  
  
  while(indice_tab < TAY_OPTIONS && !trouve)
    { 
      trouve = mark.equals(tab_marque[indice_tab].markSRB);
      if(!trouve) indice_tab++;
    };	  
  if(trouve)
    {
      return indice_tab;
    }
  else 	
    return -1;
  
}




/*   NOM   :  traite_texte
 *
 *   ROLE  :  traite une ligne de texte contenant une marque connue
 *
 *   PRE   :  line est une chaine de caractere contenant des marques
 *									*/

public void traite_texte(String line, LogoEpsf logo, SrbInputStream infp, SrbOutputStream outfp, int mark_trouvee)
{
}




/*   NOM   :  nume_doc
 *
 *   ROLE  :  memorise le numero du document qui suit la marque
 *									*/

void nume_doc(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)
{
  docnum = line.substring(line.indexOf(">") + 1);
}




/*   NOM   :  sec
 *
 *   ROLE  :  securite: memorise la securite placee entre apostrophes
 *									*/

public void sec(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)
{
  
  // Keeps the text between the first two apostrophes.
  securite = line.substring(line.indexOf("'")+1);
  securite = securite.substring(0, securite.indexOf("'"));
  
}




/*   NOM   :  titregen
 *
 *   ROLE  :  memorise le titre general et sa police
 *									*/

public void titregen(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee){
  titre = line.substring(line.indexOf(">") + 1);
  // The title font is the equivalent text of the mark that was found.
  police_tit = new String(tab_marque[mark_trouvee].markcomPCL);
}
   



/*   NOM   :  prend_date
 *
 *   ROLE  :  memorise la date qui suit la marque
 *									*/

public void prend_date(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)
{
  date = line.substring(line.indexOf(">") + 1);
}




/*   NOM   :  corps
 *
 *   ROLE  :  debut du corps du texte
 *
 *   PRE   :  config[] est connu
 *
 *   POST  :  qqch a ete ecrit dans outfp
 *									*/

public void corps(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)
	{
}




/*   NOM   :  titrepar0
 *
 *   ROLE  :  agit selon la regle de gestion du titre de paragraphe
 *
 *   PRE   :  numligne doit etre connu
 *              mark_trouvee indique la marque trouvee dans la derniere ligne
 *
 *   POST  :  numligne est mis a jour pour tenir compte d une ligne supplementaire
 *              le saut de page a ete gere si necessaire
 *									*/

public void titrepar0(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)	{
}





/*   NOM   :  titrepar1
 *
 *   ROLE  :  agit selon la regle de gestion du deuxieme titre de paragraphe
 *
 *   PRE   :  numligne doit etre connu
 *              mark_trouvee indique la marque trouvee dans la derniere ligne
 *
 *   POST  :  numligne est mis a jour pour tenir compte d une ligne supplementaire
 *              le saut de page a ete gere si necessaire
 *									*/

public void titrepar1(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)	{		
}

	

/*   NOM   :  titrepar2
 *
 *   ROLE  :  agit selon la regle de gestion du troisieme titre de paragraphe
 *
 *   PRE   :  numligne doit etre connu
 *		  mark_trouvee indique la marque trouvee dans la derniere ligne
 *
 *   POST  :  numligne est mis a jour pour tenir compte d une ligne supplementaire
 *		  parag_2 est different de 0 si un titre apparait sur la page
 *									*/

public void titrepar2(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)			 
{
}




/*   NOM   :  paragraphe
 *
 *   ROLE  :  edite un paragraphe
 *									*/

public void paragraphe(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee) 	{

}




/*   NOM   :  deb_liste
 *
 *   ROLE  :  ouvre une nouvelle liste
 *
 *   POST  :  liste est incremente
 *									*/

public void deb_liste(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee) 	{
  // liste counts how many lists are open; fin_liste lowers it again.
  liste += 1;
}




/*   NOM   :  elem_liste
 *
 *   ROLE  :  gere un element de liste
 *
 *   PRE   :  il doit y avoir un debut de liste (cf. deb_liste)
 *									*/

public void elem_liste(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee){
}

	


/*   NOM   :  fin_liste
 *
 *   ROLE  :  ferme la liste courante
 *
 *   PRE   :  il doit y avoir un debut de liste (cf. deb_liste)
 *
 *   POST  :  liste a ete decremente
 *  									*/

public void fin_liste(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)				  
{
  liste -= 1;             
}




/*   NOM   :  init_tableau
 *
 *   ROLE  :  determine la structure du tableau et le structure d'ecriture
 *
 *   POST  :  les largeurs des colonnes et leurs alignements ont ete lus
 *     les positions des colonnes sont calculees
 *     nombre_col a ete calculee
 *     la position de lecture dans infp est retablie
 *									*/

public void init_tableau(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee){
	
  int centre_tab;

  int debut_rang,i,j;

  // Moves to a new page when fewer than 6 + nb_jump lines are left before the page line limit held
  // in config[4].
  if(numligne > (Integer.parseInt(config[4]))-(6 + nb_jump)) saut_de_page(logo,infp,outfp);			/* passage a nouvelle page */

  tableau = 1;

  somme = nombre_col = 0;

  debut_rang = infp.ftell();

  /* identification des parametres */
  line = infp.readLine();
  while(indice_marque(line) != IND_TABDEF)line = infp.readLine();
  line = line.substring(line.indexOf(" ")+1);
  while(line.indexOf(" ") == 0) line=line.substring(1);

  while ((line.indexOf(">"))!= 0)
    {
      if (indice_marque(line) == IND_CWIDTH)
	{
	// Widths are listed between apostrophes, each followed by a blank, e.g. "'10 20 '" gives 10
	// and 20; reading stops after NBRE_MAX_COL columns.
	for(line = line.substring(line.indexOf("'")+1); 
	    (line.indexOf("'") != 0) && (nombre_col < NBRE_MAX_COL); 
	    nombre_col++,line=line.substring(line.indexOf(" ")+1))
	  largeur_col[nombre_col] = Integer.parseInt(line.substring(0,line.indexOf(" ")));
	
	// Reaching NBRE_MAX_COL ends the whole process, even when the list holds exactly that many
	// columns.
	if (nombre_col >= NBRE_MAX_COL)
	  {
	    System.out.println("Postprocesseur : Erreur d'execution : le nombre de colonnes d'un tableau depasse : "+ 
			       NBRE_MAX_COL+"\n");
	    System.exit(0);
	  }
	}
      else{if (indice_marque(line) == IND_ALIGN)
	{
	  for (line = line.substring(line.indexOf("'")+1),i=0; 
	       (line.indexOf("'") != 0); 
	       line=line.substring(line.indexOf(" ")+1),i++) 
	    just[i]=line.substring(0,line.indexOf(" "));
	}
      else line = line.substring(1);
      };
    };

  
  change_police(outfp,"hel08m");
 
  /* calcul du tableau ramene au centre de la page courante */
  for (i=0; i < nombre_col; i++) somme += largeur_col[i];
    
  // Each column also takes one separator, plus one more for the border: line of 80, widths 10 and
  // 20 gives somme 30 and (80 - 33) / 2 = 23.
  centre_tab=(nb_car_ligne - (somme + nombre_col + 1))/2;     
  
    
  /* calcul de la x-position initiale de chaque colonne*/
  tab_tabul[0]=centre_tab+4;     
  // Continuing that example: tab_tabul[0] = 27, tab_tabul[1] = 38, tab_tabul[2] = 59; entry i+1 is
  // where column i ends.
  for(i=0; i < nombre_col; i++) tab_tabul[i+1] = tab_tabul[i] + largeur_col[i]+1;  
  
  
  /* initialisation de: ##) numero de rangee ##) numero de colonne ##)numero de cellule */
  _numrang=_numcol=_numcellule=0;
  
  /*   initialisation du tableau qui conserve l'emplacement des jumps*/
  nb_jump=0;
  // Only the rows of the columns in use are cleared.
  for (i=0; i < nombre_col; i++)
    for (j=0; j < NBRE_MAX_COL; j++)
      flag_jump[i][j]=new String("");

  infp.fseek(debut_rang);
}

public void titre_tab(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)			/* titre du tableau*/
{

  int position;
  
  position=line.indexOf(">");
  if(position != -1)tabtit=new String(line.substring(position+1));

}

public void titre_col(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)			/* titre des	colonnes	*/
{

  int position;
  
  position=line.indexOf(">");
  if(position != -1) 
    {
      // Titles fill tabcol in the order they are met; init_tableau resets _numcol to 0.
      tabcol[_numcol]=new String(line.substring(position+1));
      _numcol += 1;
    };

}


public boolean fini_tab(SrbInputStream infile, SrbOutputStream outfile)
{
  return(false);
}

public void cellule(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)			/* contenu des cellules*/
{
}

public void trait(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)			/* tirer un trait sous le tableau*/
{
}



public void fin_tableau(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee)			/* tableau termine*/
{
}           





public void fin_doc(String line, SrbInputStream infp, LogoEpsf logo, SrbOutputStream outfp, int mark_trouvee) 

{
	int position;
	
  /* une fin de doc suivie de "1" active flag_mat */
  if((position=line.indexOf(">")) != line.length() -1)
    if(((line.substring(position+1)).equals("1"))== true)
      flag_mat = true;

        
	// The page bottom is written unless flag_mat is set and tabmat holds entries.
	if ((tabmat.size() == 0) || (flag_mat== false))
			bas_de_page(outfp);

	
}






public void car_tab(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord) {
  
  // The tab character is the fifth character, the one after the order and its blank, e.g. ";" in
  // ".tb ;".
  _tab=line.toCharArray()[4];
}




/*   NOM   :  remplit_tab
 *
 *   ROLE  :  remplit tabulation[] par la repartition horizontale successive
 *	      des tabulations de ligne
 *
 *   PRE   :  line est la derniere ligne lue
 *
 *   POST  :  le tableau tabulation[] est rempli et termine par 0
 *
 *   COMMENTAIRE :  si tableau == 1 on ne tient pas compte de la marge.
 *									*/

public void remplit_tab(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord)	{

  String line_duplic = new String(line); /* pour ne pas modifier la variable line */
  
  int position;
  
  
  ind_tabu = 0;      /* mise a zero de l'indice du tableau */
  /* on saute l'ordre qui precede le premier blanc */
  
  				position = line_duplic.indexOf(" ");
  				// Values are separated by runs of blanks; outside a table each gets 6 added: ".tb
  				// 10 20" gives 16, 26, then 0.
  				line_duplic = line_duplic.substring(position+1);
  
  while( ((position = line_duplic.indexOf(" ")) != -1))  /* on recherche le blanc suivant */
    {
      while( (position = line_duplic.indexOf(" ")) == 0) line_duplic = line_duplic.substring(position+1);
      if((position=line_duplic.indexOf(" "))!=-1) {
	if(tableau == 1)
	  tabulation[ind_tabu++] = Integer.parseInt(line_duplic.substring(0,position));
	else
	  tabulation[ind_tabu++] = Integer.parseInt(line_duplic.substring(0,position))+6;
	line_duplic = line_duplic.substring(position+1);
      };
    };
  
  if(line_duplic.length() != 0)
    if(tableau == 1)
      tabulation[ind_tabu++] = Integer.parseInt(line_duplic);
    else
      tabulation[ind_tabu++] = Integer.parseInt(line_duplic)+6;

  // The 0 marks the end of the list and the index is reset so reading starts at the first stop.
  tabulation[ind_tabu] = 0;
  ind_tabu = 0;
  
}


public void retour_chariot(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord){}



public void paracent(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord)
{
}




/*   NOM   :  saut_ligne
 *
 *   ROLE  :  effectue le nombre de sauts de ligne indique apres l'ordre
 *									*/

public void saut_ligne(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord)
{
  
  String line_duplic = new String(line);
  
  /* on ne garde que ce qui suit le premier blanc */
  line_duplic = line_duplic.substring(line_duplic.indexOf(" ")+1);
  
  // The number of lines is the text after the first blank.
  saut_de_ligne(ficfp,Integer.parseInt(line_duplic));
  
}




/*   NOM   :  saut_page
 *
 *   ROLE  :  passage a une nouvelle page
 *									*/

public void saut_page(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord)
{
}


public void modif_pol(String line, LogoEpsf logo, SrbOutputStream ficfp, int ord)
{
  
  String line_duplic = new String(line);
  
  /* le nom de la police suit le premier blanc */
  
  line_duplic = line_duplic.substring(line_duplic.indexOf(" ")+1);
  
  change_police(ficfp,line_duplic);
  
}

public ListProcessor() {}
}
