package ptc.sfa.new1.Classes;

public class PersianShaper {
    
    /**
     * A null text throws NullPointerException at the first length() call. An empty text returns an
     * empty string. Output index i of the first pass always matches input index i, and the
     * reversal relies on that one-to-one layout.
     */
    public static String reshape(String text){
        
        // The letters are kept in their own array so the switch can look at neighbours i-1 and i+1
        // while shapedStr is being filled.
        char[] characters = new char[text.length()];
        
        for (int i = 0; i < text.length(); i++) {
            characters[i] = text.charAt(i);
        }
        
        // Every slot of shapedStr is written by the switch below: each case writes index i, and
        // the lam-alef case also writes index i+1.
        char[] shapedStr = new char[text.length()];
        
        //Replacing each letter with the glyph code of its contextual form
        for (int i = 0; i < characters.length; i++) {
            
            // Only a literal space (' ') or the edge of the text counts as a word break. Any other
            // neighbour, including punctuation, digits or a newline, is treated as a joining
            // letter.
            switch (characters[i]){
                // Alif madda has a single code and ignores its neighbours.
                case 'آ' :
                    shapedStr[i] = '\u008d';
                    break;
                case 'ب' : 
                    // The bounds test must come before reading characters[i+1], or the last letter
                    // would throw ArrayIndexOutOfBoundsException.
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u0092';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u0092';
                        break;
                    }else{
                        shapedStr[i] = '\u0093';      
                        break;
                    }
                case 'پ' :   
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u0094';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u0094';
                        break;
                    }else{
                        shapedStr[i] = '\u0095';      
                        break;
                    }
                case 'ت' :   
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u0096';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u0096';
                        break;
                    }else{
                        shapedStr[i] = '\u0097';      
                        break;
                    }
                case 'ث' :     
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u0098';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u0098';
                        break;
                    }else{
                        shapedStr[i] = '\u0099';      
                        break;
                    }
                case 'ن' : 
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u00f6';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00f6';
                        break;
                    }else{
                        shapedStr[i] = '\u00f7';      
                        break;
                    }
                case 'ج' : 
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u009a';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u009a';
                        break;
                    }else{
                        shapedStr[i] = '\u009b';      
                        break;
                    }
                case 'چ' :        
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u009c';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u009c';
                        break;
                    }else{
                        shapedStr[i] = '\u009d';      
                        break;
                    }
                case 'ح' :   
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u009e';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u009e';
                        break;
                    }else{
                        shapedStr[i] = '\u009f';      
                        break;
                    }
                case 'خ' :   
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u00a0';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00a0';
                        break;
                    }else{
                        shapedStr[i] = '\u00a1';      
                        break;
                    }
                case 'س' :     
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u00a7';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00a7';
                        break;
                    }else{
                        shapedStr[i] = '\u00a8';      
                        break;
                    }
                case 'ش' :  
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u00a9';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00a9';
                        break;
                    }else{
                        shapedStr[i] = '\u00aa';      
                        break;
                    }
                case 'ص' :   
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u00ab';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00ab';
                        break;
                    }else{
                        shapedStr[i] = '\u00ac';      
                        break;
                    }
                case 'ض' :        
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u00ad';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00ad';
                        break;
                    }else{
                        shapedStr[i] = '\u00ae';      
                        break;
                    }
                case 'ا' :             
                    // Checking i-1 < 0 first keeps index 0 from reading characters[-1].
                    if((i-1) < 0){
                        shapedStr[i] = '\u0090';
                        break;
                    }else if(characters[i-1] == ' '){
                        shapedStr[i] = '\u0090';
                        break;
                    }else if( characters[i-1] =='ئ' || characters[i-1] == 'ب'  || characters[i-1] == 'ي' ||
                            characters[i-1] =='پ' || characters[i-1] =='چ' || characters[i-1] =='ک' ||
                                characters[i-1] =='گ' || characters[i-1] =='ی' ||            
                                characters[i-1] =='ت' || characters[i-1] =='ث' || characters[i-1] =='ج' ||
                                characters[i-1] =='ح' || 
                                    characters[i-1] =='خ' || characters[i-1] =='س' || characters[i-1] =='ش' ||
                                    characters[i-1] =='ص' || characters[i-1] =='ض' || characters[i-1] =='ط' ||
                                    characters[i-1] =='ظ' || characters[i-1] =='ع' || characters[i-1] =='غ' ||
                                characters[i-1] =='ف' || 
                                characters[i-1] =='ق' || characters[i-1] =='ك' || characters[i-1] =='ل' ||
                                characters[i-1] =='م' || characters[i-1] =='ن' ||
                                characters[i-1] =='ه'){
                        shapedStr[i] = '\u0091';  
                            break;
                    }else{
                        shapedStr[i] = '\u0090'; 
                            break;
                    }
                    
                    
                case 'م' : 
                    if((i+1) >= characters.length){
                        shapedStr[i] = '\u00f4'; 
                            break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00f4'; 
                            break;
                    }else{
                        shapedStr[i] = '\u00f5';      
                        break;
                    }
                case 'و' : 
                            shapedStr[i] = '\u00f8';
                            break;
                case 'ک' :   
                case 'ك' :   
                        if((i+1) >= characters.length){
                        shapedStr[i] = '\u00ed';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00ed';
                        break;
                    }else{
                        shapedStr[i] = '\u00ee';      
                        break;
                    }
                case 'گ' :      
                        if((i+1) >= characters.length){
                        shapedStr[i] = '\u00ef';
                        break;
                    }else if(characters[i+1] == ' '){
                        shapedStr[i] = '\u00ef';
                        break;
                    }else{
                        shapedStr[i] = '\u00f0';      
                        break;
                    }
                case 'ع' :             
                        // The start-of-text branch and the after-space branch below produce
                        // identical codes. Both are kept so that characters[i-1] is only read when
                        // i is at least 1.
                        if((i-1) < 0){
                        
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00e1';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00e1';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00e4';      
                                    break;
                                }
                        }else if(characters[i-1] == ' '){
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00e1';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00e1';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00e4';      
                                    break;
                                }
                        }else{
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00e2';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00e2';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00e3';      
                                    break;
                                }
                        }
                case 'غ' :             
                        if((i-1) < 0){
                        
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00e5';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00e5';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00e8';      
                                    break;
                                }
                        }else if(characters[i-1] == ' '){
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00e5';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00e5';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00e8';      
                                    break;
                                }
                        }else{
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00e6';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00e6';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00e7';      
                                    break;
                                }
                        }
                case 'ف' :               
                        if((i+1) >= characters.length){
                            shapedStr[i] = '\u00e9';
                            break;
                        }else if(characters[i+1] == ' '){
                            shapedStr[i] = '\u00e9';
                            break;
                        }else{
                            shapedStr[i] = '\u00ea';      
                            break;
                        }
                case 'ق' :        
                        if((i+1) >= characters.length){
                            shapedStr[i] = '\u00eb';
                            break;
                        }else if(characters[i+1] == ' '){
                            shapedStr[i] = '\u00eb';
                            break;
                        }else{
                            shapedStr[i] = '\u00ec';      
                            break;
                        }
                case 'ه' :                     
                        if((i-1) < 0){
                        
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00f9';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00f9';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00fb';      
                                    break;
                                }
                        }else if(characters[i-1] == ' '){
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00f9';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00f9';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00fb';      
                                    break;
                                }
                        }else{
                                if((i+1) >= characters.length){
                                    shapedStr[i] = '\u00f9';
                                    break;
                                }else if(characters[i+1] == ' '){
                                    shapedStr[i] = '\u00f9';
                                    break;
                                }else{
                                    shapedStr[i] = '\u00fa';      
                                    break;
                                }
                        }
                // Lam has the two usual forms plus a combined lam-alef code.
                case 'ل' :                                
                        if((i+1) >= characters.length){
                            shapedStr[i] = '\u00f1';
                            break;
                        }else if(characters[i+1] == ' '){
                            shapedStr[i] = '\u00f1';
                            break;
                        }else if (characters[i+1] == 'ا'){
                                shapedStr[i] = '\u00f2';
                                shapedStr[i+1] = ' ';
                                i++;
                            break;
                        }else {
                            shapedStr[i] = '\u00f3';      
                            break;
                        }
                // Reh, zain, jeh, tah, zah, dal and thal each get one fixed code regardless of
                // neighbours.
                case 'ر' :  
                    shapedStr[i] = '\u00a4';
                    break;
                case 'ز' :   
                    shapedStr[i] = '\u00a5';
                    break;
                case 'ژ' :   
                    shapedStr[i] = '\u00a6';
                    break;
                case 'ط' :      
                    shapedStr[i] = '\u00af';
                    break;
                case 'ظ' :      
                    shapedStr[i] = '\u00e0';
                    break;
                case 'د' :   
                    shapedStr[i] = '\u00a2';
                    break;
                case 'ذ' :  
                    shapedStr[i] = '\u00a3';
                    break;
                // The Persian yeh label falls through to the Arabic yeh case, so both behave the
                // same.
                case 'ی' :  
                case 'ي' :  
                    if((i+1) >= characters.length){
                        if((i-1) < 0){
                            shapedStr[i] = '\u00fd';
                        }else if( characters[i-1] =='ئ' || characters[i-1] == 'ب'  || characters[i-1] == 'ي' ||
                                characters[i-1] =='پ' || characters[i-1] =='چ' || characters[i-1] =='ک' ||
                                characters[i-1] =='گ' || characters[i-1] =='ی' ||            
                                characters[i-1] =='ت' || characters[i-1] =='ث' || characters[i-1] =='ج' ||
                                characters[i-1] =='ح' || 
                                characters[i-1] =='خ' || characters[i-1] =='س' || characters[i-1] =='ش' ||
                                characters[i-1] =='ص' || characters[i-1] =='ض' || characters[i-1] =='ط' ||
                                characters[i-1] =='ظ' || characters[i-1] =='ع' || characters[i-1] =='غ' ||
                                characters[i-1] =='ف' || 
                                characters[i-1] =='ق' || characters[i-1] =='ك' || characters[i-1] =='ل' ||
                                characters[i-1] =='م' || characters[i-1] =='ن' ||
                                characters[i-1] =='ه' ){ 
                            shapedStr[i] = '\u00fc';
                        }else{
                            shapedStr[i] = '\u00fd';
                        }
                    }else if(characters[i+1] == ' '){
                        if((i-1) < 0){
                            shapedStr[i] = '\u00fd';
                        }else if( characters[i-1] =='ئ' || characters[i-1] == 'ب'  || characters[i-1] == 'ي' ||
                            characters[i-1] =='پ' || characters[i-1] =='چ' || characters[i-1] =='ک' ||
                            characters[i-1] =='گ' || characters[i-1] =='ی' ||            
                            characters[i-1] =='ت' || characters[i-1] =='ث' || characters[i-1] =='ج' ||
                            characters[i-1] =='ح' || 
                            characters[i-1] =='خ' || characters[i-1] =='س' || characters[i-1] =='ش' ||
                            characters[i-1] =='ص' || characters[i-1] =='ض' || characters[i-1] =='ط' ||
                            characters[i-1] =='ظ' || characters[i-1] =='ع' || characters[i-1] =='غ' ||
                            characters[i-1] =='ف' || 
                            characters[i-1] =='ق' || characters[i-1] =='ك' || characters[i-1] =='ل' ||
                            characters[i-1] =='م' || characters[i-1] =='ن' ||
                            characters[i-1] =='ه' ){ 
                            shapedStr[i] = '\u00fc';
                        }else{
                            shapedStr[i] = '\u00fd';
                        }
                    }else{
                        shapedStr[i] = '\u00fe';
                    }
                    break;
                // Unlisted characters, including spaces, digits, Latin letters and other
                // Arabic-script characters, are copied as they are. This is what lets the reversal
                // pass tell ASCII runs apart from shaped codes.
                default :
                    shapedStr[i] = characters[i];
                    break;
            }
        }
        
        //Reversing the text for right-to-left display, keeping runs of ASCII characters in reading order

    char[] re=new char[shapedStr.length];
    // wo buffers the current ASCII run in reading order. wordStart and finish hold the run's first
    // and last indices in shapedStr, and wordIndex counts the buffered characters.
    char[] wo=new char[shapedStr.length];
    // -1 means no run is open. The check after the loop uses this to decide whether a trailing run
    // still needs writing.
    int wordStart=-1;
    int wordIndex=0;
    // Runs are always contiguous, because any other character closes them. So finish - wordStart +
    // 1 always equals wordIndex when a run is flushed.
    int finish = 0;

    for (int i=0; i<shapedStr.length; i++) {
        // Shaped codes are all at least 0x80, so only untouched ASCII non-space characters extend
        // a run. A space, a shaped letter or any other character at or above 0x80 closes the run.
        if (shapedStr[i]<0x80 && shapedStr[i]!=' ') {
            if (wordStart==-1)
                wordStart=i;
            wo[wordIndex++]=shapedStr[i];
            finish=i;
        }
        else {
            // A pending run is written into mirrored slots before the closing character itself is
            // placed.
            if (wordIndex>=1) {
                wordIndex--;
                for (;wordStart<=finish;) {
                    re[(re.length - 1) -wordStart] = wo[wordIndex];
                    wordStart++;
                    wordIndex--;
                }
                // Resetting lets the next ASCII character start a fresh run at its own index.
                // After the flush loop wordIndex has dropped to -1, so it must be set back to 0.
                wordStart=-1;
                wordIndex=0;
                finish=0;

            }
            // Non-run characters are mirrored one by one, so the first character of the input
            // becomes the last of the output.
            re[ (re.length - 1)-i] =  shapedStr [i];
        }

    }
    // A run that reaches the end of the text has no closing character to trigger the flush, so it
    // is written here with the same mirrored, order-keeping loop.
    if (wordStart!=-1) {
        wordIndex--;
        for (;wordStart<=finish;) {

            re[(re.length - 1) -wordStart] = wo[wordIndex];

            wordStart++;
            wordIndex--;
        }
    }

    // Each slot of re has been written by now. A zero here can only come from a NUL character in
    // the input, and it is replaced with a space.
    for(int i=0;i<re.length;i++){

        if(re[i]==0)
            re[i]=' ';
    }
      
        // The result always has the same length as the input, since lam-alef keeps a space in
        // place of the alef rather than removing it.
        return new String(re);
    }
    
}
