/*
 * Pairs each premium-only capability with a fixed Portuguese title and body string; the enum holds
 * no logic, so callers pick a constant and read its two texts.
 */
package br.rvplayer.player

/**
 * O que um plano pago dá que o Básico não tem, com o título e o texto
 * mostrados ao usuário.
 */
enum class Recurso(val titulo: String, val texto: String) {
    /**
     * The counts quoted in these texts (10 people, 5 profiles, 30 titles, 7 days, 5 devices) are
     * plain strings here; nothing in this enum checks or enforces them.
     */
    CRIAR_SALA("Criar sala é do premium", "Abra uma sala e assista junto com até 10 pessoas, cada uma na sua casa. Entrar na sala de alguém continua grátis."),
    FALAR("Falar na voz é do premium", "No Básico você ouve a conversa da sala. Com o premium, fala também."),
    PERFIS("Mais perfis no premium", "O Básico tem 1 perfil. O premium tem até 5, cada um com o seu Continuar, a sua lista e as suas categorias."),
    GUIA_7_DIAS("A semana inteira no guia", "O Básico mostra hoje e amanhã. O premium mostra a programação dos próximos 7 dias."),
    /**
     * Unlike the other titles, this one announces a limit that has been reached rather than naming
     * a premium feature.
     */
    SUA_LISTA("Sua lista está cheia", "O Básico guarda até 30 títulos em Sua lista. O premium não tem limite."),
    TIMER("Timer de sono é do premium", "Durma tranquilo: o vídeo para sozinho na hora que você escolher."),
    PIP("Janelinha é do premium", "Continue assistindo numa janela pequena enquanto usa o celular."),
    PERSONALIZACAO("Personalização é do premium", "Tema preto, todas as cores de destaque, molduras e a coroa no avatar."),
    APARELHOS("Até 5 aparelhos no premium", "O Básico fica em um aparelho por vez. O premium deixa a conta aberta em até 5, celular e TV."),
    /**
     * Its text also mentions rooms, voice and personalization, so its wording overlaps CRIAR_SALA,
     * FALAR and PERSONALIZACAO.
     */
    SEM_ANUNCIOS("Sem anúncios no premium", "O premium tira os anúncios e libera as salas, a voz e a personalização."),
}
